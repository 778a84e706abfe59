package com.evlalio.app.mydrumsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainActivityTest {

	MainActivity activity;
	Surface surface;

	@Before
	public void avvia() {
		activity = Dispositivo.Avvia();
		surface = activity.surface;
	}

	/** Il centro della voce k del menu principale. */
	void Voce(int k) {
		Dispositivo.Tocca(activity, 400, 72 + 80 * k);
	}

	Intent Avviato() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void laPartenzaMostraIlMenuECaricaIlSetBase() {
		assertTrue(surface.ShowMainMenu);
		assertEquals(4, surface.Strumenti.size());
		assertEquals("bassdrum", surface.Strumenti.get(0).TipoStrumento);
		assertEquals(300 * surface.ratiox, surface.Strumenti.get(0).XposDraw, 0.01);
		assertEquals("basic.txt", surface.mPrefs.getString("SetFileName", ""));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DroidDrums2014/DroidDrums.png").exists());
	}

	@Test
	public void drumsChiudeIlMenuEIlBottoneLoRiapre() {
		int richieste = AdBuddiz.richieste;
		Voce(1);
		assertFalse(surface.ShowMainMenu);
		assertEquals(richieste + 1, AdBuddiz.richieste);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
		activity.findViewById(R.id.btnGoToMainMenu).performClick();
		assertTrue(surface.ShowMainMenu);
		Voce(0);
		assertTrue(surface.ShowMainMenu);
	}

	@Test
	public void leAltreVociApronoLoStoreECondividono() {
		Voce(0);
		Intent store = Avviato();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("crazypianofree"));
		Voce(2);
		assertTrue(Avviato().getDataString().contains("batteryfree2016"));
		Voce(3);
		assertTrue(Avviato().getDataString().contains("superwallpaperfree"));
		Voce(4);
		Intent condivisione = Avviato();
		assertEquals(Intent.ACTION_SEND, condivisione.getAction());
		assertTrue(condivisione.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi,\ntry this FREE app"));
		Uri immagine = condivisione.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(immagine.getPath()).getPath().endsWith("DroidDrums2014/DroidDrums.png"));
	}
}
