// The start of the app here (README): MainActivity under Robolectric, with the GL thread played
// by Dispositivo, then one tap for each "x y" pair of the property tocchi (pairs split by ','),
// printing what each tap did: the sounds played, the panels shown, what was started.
package com.evlalio.app.mydrumsfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Avvio {

	static final String[] PANNELLI = { "mainsettingsLayout", "propertyLayout", "ChooseInstrumentLayout",
			"LayoutSequencer", "MusicPlayer", "banner", "banner2" };

	@Test
	public void avvia() {
		MainActivity activity = Dispositivo.Avvia();
		Stampa(activity, "start");
		for (String tocco : System.getProperty("tocchi", "").split(",")) {
			String[] xy = tocco.trim().split("\\s+");
			if (xy.length == 2) {
				Dispositivo.Tocca(activity, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				Stampa(activity, "tap " + xy[0] + " " + xy[1]);
			}
		}
	}

	static void Stampa(MainActivity activity, String cosa) {
		Surface surface = activity.surface;
		StringBuilder riga = new StringBuilder(cosa + ":");
		riga.append(surface.ShowMainMenu ? " main menu;" : " drums;");
		riga.append(" set " + surface.mPrefs.getString("SetFileName", "") + " with " + surface.Strumenti.size() + " instruments;");
		ShadowSoundPool pool = shadowOf(surface.suoni.soundPool);
		for (String suono : surface.suoni.Suoni.keySet()) {
			int risorsa = activity.getResources().getIdentifier(suono, "raw", activity.getPackageName());
			for (ShadowSoundPool.Playback suonato : pool.getResourcePlaybacks(risorsa)) {
				riga.append(" played " + suono + " (left " + suonato.leftVolume + ", right " + suonato.rightVolume + ");");
			}
		}
		pool.clearPlayed();
		for (String pannello : PANNELLI) {
			View vista = activity.findViewById(activity.getResources().getIdentifier(pannello, "id", activity.getPackageName()));
			if (vista.getVisibility() == View.VISIBLE) {
				riga.append(" shown " + pannello + ";");
			}
		}
		for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity)
				.getNextStartedActivity()) {
			riga.append(" started " + intent + ";");
		}
		Dialog dialogo = ShadowDialog.getLatestDialog();
		if (dialogo != null && dialogo.isShowing()) {
			riga.append(" dialog shown;");
		}
		System.out.println(riga);
	}
}
