package com.evlalio.app.mydrumsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainActivityTest {

	MainActivity activity;
	Surface surface;

	@Before
	public void avvia() {
		Avvia(Robolectric.buildActivity(MainActivity.class).setup());
	}

	ActivityController<MainActivity> Avvia(ActivityController<MainActivity> controller) {
		activity = controller.get();
		Dispositivo.Superficie(activity);
		surface = activity.surface;
		return controller;
	}

	/** Le volte che il suono e' stato suonato, ciascuna con il volume a sinistra e a destra. */
	List<ShadowSoundPool.Playback> Suonato(String suono) {
		return shadowOf(surface.suoni.soundPool).getResourcePlaybacks(
				activity.getResources().getIdentifier(suono, "raw", activity.getPackageName()));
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

	@Test
	public void unToccoSuonaLoStrumentoSottoIlDitoConIlSuoLato() {
		Voce(1);
		Dispositivo.Tocca(activity, 450, 360);
		assertEquals(1, Suonato("kickdrum1").size());
		assertEquals(0.5f, Suonato("kickdrum1").get(0).leftVolume, 0.001);
		assertEquals(1f, Suonato("kickdrum1").get(0).rightVolume, 0.001);
		assertTrue(surface.primaBacchetta);
		Dispositivo.Tocca(activity, 700, 470);
		assertEquals(1, Suonato("kickdrum1").size());
		assertEquals(0, Suonato("hihat1").size() + Suonato("snaredrum1").size() + Suonato("cymbals1").size());
		Dispositivo.Dito(activity, MotionEvent.ACTION_DOWN, 90, 100);
		assertEquals(1f, Suonato("hihat1").get(0).leftVolume, 0.001);
		assertEquals(0.5f, Suonato("hihat1").get(0).rightVolume, 0.001);
		assertFalse(surface.primaBacchetta);
		Dispositivo.Dito(activity, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				90, 100, 700, 140);
		assertEquals(1, Suonato("cymbals1").size());
		Dispositivo.Dito(activity, MotionEvent.ACTION_MOVE, 110, 100, 700, 140);
		assertEquals(1, Suonato("hihat1").size());
		Dispositivo.Dito(activity, MotionEvent.ACTION_MOVE, 130, 100, 700, 140);
		assertEquals(2, Suonato("hihat1").size());
		assertEquals(1, Suonato("cymbals1").size());
	}

	@Test
	public void ilSetModificatoSiSalvaInPausaETornaAllaPartenza() {
		ActivityController<MainActivity> controller = Avvia(Robolectric.buildActivity(MainActivity.class).setup());
		surface.Strumenti.get(1).Volume = 40;
		surface.Strumenti.get(1).SetXYposDraw(10, 20);
		surface.Strumenti.removeLast();
		controller.pause().stop().destroy();
		Avvia(Robolectric.buildActivity(MainActivity.class).setup());
		assertEquals(3, surface.Strumenti.size());
		assertEquals("rullante", surface.Strumenti.get(1).TipoStrumento);
		assertEquals("snaredrum1", surface.Strumenti.get(1).Suono);
		assertEquals(40, surface.Strumenti.get(1).Volume);
		assertEquals(20, surface.Strumenti.get(1).YposDraw, 0.01);
	}
}
