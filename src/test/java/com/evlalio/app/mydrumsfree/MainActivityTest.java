/*
 * Drives the app through Robolectric: each test starts from a fresh activity, opens screens by
 * tapping menu items and buttons, feeds touches and frames through Dispositivo, and checks Surface
 * fields, shadow SoundPool playbacks and started intents. Time moves only when Aspetta idles the
 * main looper, which is what lets the sequencer and music tests count milliseconds exactly.
 */
package com.evlalio.app.mydrumsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * At 800 x 480 mdpi one dp is one pixel, and the asserts below (Xpos equal to XposDraw) show a
 * ratio of 1, so touch coordinates equal design coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainActivityTest {

	MainActivity activity;
	Surface surface;

	@Before
	public void avvia() {
		Avvia(Robolectric.buildActivity(MainActivity.class).setup());
	}

	/**
	 * Returns the controller so a test can drive the lifecycle itself.
	 */
	ActivityController<MainActivity> Avvia(ActivityController<MainActivity> controller) {
		activity = controller.get();
		Dispositivo.Superficie(activity);
		surface = activity.surface;
		return controller;
	}

	/** Le volte che il suono e' stato suonato, ciascuna con il volume a sinistra e a destra. */
	List<ShadowSoundPool.Playback> Suonato(String suono) {
		// Playbacks are looked up by raw resource id, the id audiofactory loads by name.
		return shadowOf(surface.suoni.soundPool).getResourcePlaybacks(
				activity.getResources().getIdentifier(suono, "raw", activity.getPackageName()));
	}

	/** Il centro della voce k del menu principale. */
	void Voce(int k) {
		// With five items on a 480-high surface MainMenu uses h = 480 / 6 = 80; item k is drawn
		// from y = 40 + 80k with height 64, so its center is 72 + 80k, and x = 400 is the middle
		// of the 200 to 600 span.
		Dispositivo.Tocca(activity, 400, 72 + 80 * k);
	}

	void Aspetta(long millisecondi) {
		// Runs main-looper tasks due within the given time, advancing the clock; 0 runs only what
		// is already due.
		ShadowLooper.idleMainLooper(millisecondi, TimeUnit.MILLISECONDS);
	}

	void Clic(int id) {
		activity.findViewById(id).performClick();
	}

	/** Tocca la voce p della griglia di scelta. */
	void Scegli(int p) {
		GridView griglia = activity.findViewById(R.id.gv_photos_ar);
		// getView with no view to reuse builds a fresh cell whose click listener calls Seleziona,
		// as a real tap would.
		griglia.getAdapter().getView(p, null, griglia).performClick();
	}

	void Rispondi(int bottone) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(bottone).performClick();
		Dispositivo.Fotogramma(activity);
	}

	/** btnbrani, poi la fonte del dialogo. */
	void Fonte(int bottone) {
		Clic(R.id.btnbrani);
		// The source buttons are in the dialog that btnbrani opens, not in the activity layout.
		ShadowDialog.getLatestDialog().findViewById(bottone).performClick();
	}

	String Posizione() {
		Dispositivo.Fotogramma(activity);
		// The reading includes the frame and 500 ms more: 1000 ms played plus 500 is 1.5 s, shown
		// as 0:01 since seconds are truncated.
		Aspetta(500);
		return ((TextView) activity.findViewById(R.id.txtMusicPosition)).getText().toString();
	}

	boolean Visibile(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	Intent Avviato() {
		// Consumes the next started intent, so each call sees the following one.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void laPartenzaMostraIlMenuECaricaIlSetBase() {
		// Start-up state: main menu shown, basic.txt loaded with four instruments, bassdrum first
		// at design x 300, and the share image already written.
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
		// Opening the drums raises AdBuddiz.richieste by exactly one and shows the banner.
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
		// Left 0.5 and right 1 are what Playsound gives for rapporto +10; the hihat below, left 1
		// and right 0.5, is rapporto -10.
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
		// A second finger plays its own instrument without replaying the first.
		assertEquals(1, Suonato("cymbals1").size());
		Dispositivo.Dito(activity, MotionEvent.ACTION_MOVE, 110, 100, 700, 140);
		// The first 20 px move of the held finger does not replay hihat, the next one does, while
		// the still second finger keeps cymbals at one playback.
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
		// Full teardown; the next activity must read back the changed set, one instrument fewer,
		// with the new volume and position.
		controller.pause().stop().destroy();
		Avvia(Robolectric.buildActivity(MainActivity.class).setup());
		assertEquals(3, surface.Strumenti.size());
		assertEquals("rullante", surface.Strumenti.get(1).TipoStrumento);
		assertEquals("snaredrum1", surface.Strumenti.get(1).Suono);
		assertEquals(40, surface.Strumenti.get(1).Volume);
		// YposDraw comes back as 20 because the ratio is 1 here.
		assertEquals(20, surface.Strumenti.get(1).YposDraw, 0.01);
	}

	@Test
	public void inModificaSiScegliSpostaIngrandisceRuotaERegolaIlVolume() {
		Voce(1);
		Clic(R.id.btnMenuSettings);
		assertTrue(Visibile(R.id.mainsettingsLayout));
		Clic(R.id.btnStartEditing);
		assertTrue(Visibile(R.id.propertyLayout));
		assertEquals(surface.Strumenti.getLast().XposDraw, surface.BoxX, 0.01);
		Dispositivo.Dito(activity, MotionEvent.ACTION_DOWN, 400, 360);
		assertEquals(0, surface.NumStrumentoInEditing);
		Dispositivo.Dito(activity, MotionEvent.ACTION_MOVE, 420, 380);
		// Dragging 20 px right moves the instrument from 300 to 320, in pixels and, at ratio 1, in
		// design units alike.
		assertEquals(320, surface.Strumenti.get(0).XposDraw, 0.01);
		assertEquals(320, surface.Strumenti.get(0).Xpos, 0.01);
		Dispositivo.Dito(activity, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				420, 380, 470, 380);
		Dispositivo.Dito(activity, MotionEvent.ACTION_MOVE, 420, 380, 420, 480);
		// The fingers start 50 px apart on a horizontal line and end 100 px apart on a vertical
		// one, so width doubles from 200 to 400 and the angle turns by pi/2 radians, stored as
		// pi/2 * 60.
		assertEquals(400, surface.Strumenti.get(0).WidthDraw, 0.01);
		assertEquals(Math.PI / 2 * 60, surface.Strumenti.get(0).RotazioneStrumento, 0.01);
		Dispositivo.Dito(activity, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				420, 380, 420, 480);
		// Lifting the second finger ends the gesture and leaves no instrument in editing.
		assertEquals(-1, surface.NumStrumentoInEditing);
		Dispositivo.Dito(activity, MotionEvent.ACTION_DOWN, 100, 100);
		SeekBar volume = activity.findViewById(R.id.VolumeBar);
		volume.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Key left lowers hihat, selected by the tap at 100,100, from 100 to 99, and the preview
		// plays at 0.99 left.
		assertEquals(99, surface.Strumenti.get(2).Volume);
		assertEquals(0.99f, Suonato("hihat1").get(1).leftVolume, 0.001);
		Clic(R.id.btnMoveUp);
		// btnMoveUp sends the selected instrument to the end of the list and btnMoveDown to the
		// start, the selection following it.
		assertEquals("hihat", surface.Strumenti.getLast().TipoStrumento);
		assertEquals(3, surface.NumStrumentoInEditing);
		Clic(R.id.btnMoveDown);
		assertEquals("hihat", surface.Strumenti.getFirst().TipoStrumento);
		assertEquals(0, surface.NumStrumentoInEditing);
		Clic(R.id.btnOK);
		assertFalse(surface.IsEditing);
		Clic(R.id.btnStartEditing);
		// Back while editing ends editing but leaves the settings panel open; btnMenuSettings then
		// closes it.
		activity.onBackPressed();
		assertFalse(surface.IsEditing);
		assertTrue(Visibile(R.id.mainsettingsLayout));
		Clic(R.id.btnMenuSettings);
		assertFalse(Visibile(R.id.mainsettingsLayout));
	}

	@Test
	public void siAggiungeUnoStrumentoConIlSuoSuonoOLoSiLascia() {
		Voce(1);
		Clic(R.id.btnStartEditing);
		Clic(R.id.btnAdd);
		assertEquals("CHOOSE THE INSTRUMENT TO ADD", ((TextView) activity.findViewById(R.id.txtChooseTitle)).getText());
		assertEquals(-1, StrumentiAdapter.selected);
		Clic(R.id.btnAddsound);
		Dispositivo.Fotogramma(activity);
		assertEquals(4, surface.Strumenti.size());
		Scegli(15);
		Clic(R.id.btnAddsound);
		Dispositivo.Fotogramma(activity);
		assertEquals("cowbell", surface.Strumenti.getLast().TipoStrumento);
		// After 500 ms the chooser turns from instruments to sounds for the one just added; the
		// sound picked is previewed and confirming sets it.
		Aspetta(500);
		assertEquals("Suono", surface.Choosing);
		Scegli(2);
		assertEquals(1, Suonato("cowbell3").size());
		Clic(R.id.btnAddsound);
		assertEquals("cowbell3", surface.Strumenti.getLast().Suono);
		assertFalse(Visibile(R.id.ChooseInstrumentLayout));
		Clic(R.id.btnAdd);
		Scegli(0);
		Clic(R.id.btnAddsound);
		Dispositivo.Fotogramma(activity);
		assertEquals(6, surface.Strumenti.size());
		Aspetta(500);
		// Back from the sound step removes the instrument just added and returns to the instrument
		// step.
		Clic(R.id.btnBack);
		assertEquals(5, surface.Strumenti.size());
		assertEquals("Strumento", surface.Choosing);
	}

	@Test
	public void siCambiaIlSuonoESiCancellaConConferma() throws Exception {
		Voce(1);
		Clic(R.id.btchangesound);
		// Outside editing, changing the sound targets the last instrument, index 3.
		assertEquals(3, surface.NumStrumentoInEditing);
		Scegli(1);
		Clic(R.id.btnAddsound);
		assertEquals("crash2", surface.Strumenti.get(3).Suono);
		Clic(R.id.btnStartEditing);
		Dispositivo.Dito(activity, MotionEvent.ACTION_DOWN, 400, 360);
		Clic(R.id.btchangesound);
		Clic(R.id.btnBack);
		assertEquals(4, surface.Strumenti.size());
		assertFalse(Visibile(R.id.ChooseInstrumentLayout));
		Clic(R.id.btnDelete);
		Rispondi(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, surface.Strumenti.size());
		Clic(R.id.btnDelete);
		// Il si' arriva mentre il thread GL disegna un fotogramma: la lista resta com'e' fino alla fine.
		List<Integer> visti = Collections.synchronizedList(new ArrayList<Integer>());
		CountDownLatch disegna = new CountDownLatch(1);
		// A GL10 other than the current one makes Init reload every texture; the proxy forwards
		// each call to Dispositivo.GL and, on the thread named GL, records the list size at each
		// draw and holds 100 ms after it.
		surface.glengine.Init((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(gl, metodo, argomenti) -> {
					if (metodo.getName().equals("glDrawArrays") && Thread.currentThread().getName().equals("GL")) {
						visti.add(surface.Strumenti.size());
						disegna.countDown();
						Thread.sleep(100);
					}
					return metodo.invoke(Dispositivo.GL, argomenti);
				}), activity, surface.Altezza, surface.Larghezza);
		Thread fotogramma = new Thread(() -> surface.onDrawFrame(Dispositivo.GL), "GL");
		fotogramma.start();
		// The latch opens at the first draw, so the answer below comes while the frame is held;
		// join waits for the frame to end before the checks.
		disegna.await();
		Rispondi(DialogInterface.BUTTON_POSITIVE);
		fotogramma.join();
		assertEquals(Collections.nCopies(visti.size(), 4), visti);
		assertEquals(3, surface.Strumenti.size());
		// The deleted instrument was bassdrum, picked at 400,360, so rullante is now first.
		assertEquals("rullante", surface.Strumenti.get(0).TipoStrumento);
	}

	@Test
	public void iSetSiScelgonoSiRicordanoESalvareVuoleLaVersionePiena() throws Exception {
		try (FileWriter set = new FileWriter(new File(Environment.getExternalStorageDirectory(), "DroidDrums2014/mio.txt"))) {
			// A user set with one instrument, read back later from the set grid.
			set.write("[7]\nTipoStrumento=clap\nSuono=clap2\nXpos=10\nYpos=10\n");
		}
		Voce(1);
		Clic(R.id.btnchangeset);
		Scegli(1);
		Clic(R.id.btnAddsound);
		Dispositivo.Fotogramma(activity);
		// medium.txt loads seven instruments and becomes the remembered set.
		assertEquals(7, surface.Strumenti.size());
		assertEquals("medium.txt", surface.mPrefs.getString("SetFileName", ""));
		Clic(R.id.btnStartEditing);
		Dispositivo.Dito(activity, MotionEvent.ACTION_DOWN, 650, 400);
		// 650,400 hits the last instrument, index 6, the one on top.
		assertEquals(6, surface.NumStrumentoInEditing);
		Dispositivo.Dito(activity, MotionEvent.ACTION_DOWN, 580, 290);
		Clic(R.id.btnMoveUp);
		Dispositivo.Fotogramma(activity);
		Dispositivo.Dito(activity, MotionEvent.ACTION_DOWN, 650, 400);
		// After btnMoveUp the instrument picked at 580,290 is last and so on top, and the same
		// point now hits it.
		assertEquals("tomtom", surface.Strumenti.get(surface.NumStrumentoInEditing).TipoStrumento);
		Clic(R.id.btnOK);
		Clic(R.id.btnSaveLayout);
		Rispondi(AlertDialog.BUTTON_POSITIVE);
		// After the positive answer the set grid lists four sets; index 3 is the user set written
		// above, as clap2 confirms.
		assertEquals(4, activity.<GridView>findViewById(R.id.gv_photos_ar).getAdapter().getCount());
		Scegli(3);
		Clic(R.id.btnAddsound);
		Dispositivo.Fotogramma(activity);
		assertEquals("clap2", surface.Strumenti.get(0).Suono);
		assertEquals("User", surface.mPrefs.getString("SetSource", ""));
		Clic(R.id.btnSaveLayout);
		Rispondi(AlertDialog.BUTTON_NEGATIVE);
		// The negative answer leads instead to a dialog whose neutral button opens a store page.
		assertEquals("Free and limited version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Rispondi(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(Avviato().getDataString().endsWith("com.evlalio.app.mydrums"));
	}

	@Test
	public void ilSequencerRegistraERisuonaAgliStessiTempi() {
		Voce(1);
		Clic(R.id.btnOpenSequencer);
		assertTrue(Visibile(R.id.LayoutSequencer));
		Aspetta(0);
		Clic(R.id.btnRecord);
		Dispositivo.Tocca(activity, 350, 360);
		Aspetta(200);
		Dispositivo.Tocca(activity, 100, 100);
		Aspetta(300);
		Dispositivo.Tocca(activity, 450, 360);
		Dispositivo.Dito(activity, MotionEvent.ACTION_DOWN, 700, 470);
		Dispositivo.Dito(activity, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				700, 470, 700, 140);
		Dispositivo.Dito(activity, MotionEvent.ACTION_UP, 700, 470);
		// The cymbals hit came from a second finger and is recorded like the others.
		assertEquals(1, Suonato("cymbals1").size());
		Clic(R.id.btnStopRecord);
		Clic(R.id.btnPlaySequencer);
		Aspetta(0);
		// Recorded offsets: kick at 0, hihat at 200, kick and cymbals at 500. The first kick
		// replays at once, with the right volume 0.5 of the live 350,360 tap.
		assertEquals(3, Suonato("kickdrum1").size());
		assertEquals(0.5f, Suonato("kickdrum1").get(2).rightVolume, 0.001);
		// 199 ms is one short of the hihat; the next 1 ms plays it.
		Aspetta(199);
		assertEquals(1, Suonato("hihat1").size());
		Aspetta(1);
		assertEquals(2, Suonato("hihat1").size());
		Aspetta(300);
		assertEquals(4, Suonato("kickdrum1").size());
		assertEquals(0.5f, Suonato("kickdrum1").get(3).leftVolume, 0.001);
		assertEquals(2, Suonato("cymbals1").size());
		// The replayed cymbals keep the panning of the live hit.
		assertEquals(Suonato("cymbals1").get(0).leftVolume, Suonato("cymbals1").get(1).leftVolume, 0.001);
		assertEquals(Suonato("cymbals1").get(0).rightVolume, Suonato("cymbals1").get(1).rightVolume, 0.001);
		Clic(R.id.btnOKSequencer);
		assertFalse(Visibile(R.id.LayoutSequencer));
	}

	@Test
	public void ilSequencerSiFermaRiprendeERicominciaInLoop() {
		Voce(1);
		Clic(R.id.btnOpenSequencer);
		Aspetta(0);
		Clic(R.id.btnRecord);
		Dispositivo.Tocca(activity, 400, 360);
		Aspetta(400);
		Dispositivo.Tocca(activity, 100, 100);
		Aspetta(200);
		// Recorded: kick at 0, hihat at 400, length 600.
		Clic(R.id.btnStopRecord);
		Clic(R.id.btnPlaySequencer);
		Aspetta(200);
		// Paused at offset 200, after the kick; the long wait then plays nothing.
		Clic(R.id.btnPauseSequencer);
		Aspetta(1000);
		assertEquals(2, Suonato("kickdrum1").size());
		assertEquals(1, Suonato("hihat1").size());
		Clic(R.id.btnPlaySequencer);
		// Resumed from 200, so the hihat at 400 comes 200 ms later, not 400.
		Aspetta(199);
		assertEquals(1, Suonato("hihat1").size());
		Aspetta(1);
		assertEquals(2, Suonato("hihat1").size());
		assertEquals(2, Suonato("kickdrum1").size());
		Clic(R.id.btnStopSequencer);
		// Stop clears the offset, so play starts again from the kick.
		Clic(R.id.btnPlaySequencer);
		Aspetta(0);
		assertEquals(3, Suonato("kickdrum1").size());
		Clic(R.id.btnLoop);
		// With loop on, the hihat sounds at 400 and the pass wraps at 600, replaying the kick; 400
		// ms after the wrap the hihat plays again.
		Aspetta(600);
		assertEquals(4, Suonato("kickdrum1").size());
		assertEquals(3, Suonato("hihat1").size());
		Aspetta(400);
		assertEquals(4, Suonato("hihat1").size());
	}

	@Test
	public void unBranoDellAppSuonaEMostraLaPosizione() {
		Voce(1);
		Fonte(R.id.btnAudioApp);
		// Item 1 of the app's music list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Visibile(R.id.MusicPlayer));
		assertTrue(Visibile(R.id.btnPauseMusic));
		assertFalse(Visibile(R.id.btnPlayMusic));
		Aspetta(1000);
		// 1000 ms plus the 500 in Posizione reads as 0:01 of a 3000 ms track.
		assertEquals("0:01 / 0:03", Posizione());
		assertEquals(3000, surface.MusicLenghtMillisec);
		assertEquals("village_people_ymca", surface.StrackToPlay);
	}

	@Test
	public void laMusicaSiFermaRiprendeSiSpostaESiRiavvolge() {
		Voce(1);
		Fonte(R.id.btnAudioDevice);
		ShadowActivity.IntentForResult scelta = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, scelta.intent.getAction());
		assertEquals("audio/*", scelta.intent.getType());
		// Dispositivo.Brano makes this URI a 200000 ms track, 3:20 in m:ss.
		Dispositivo.Brano("content://media/audio/7", 200000);
		shadowOf(activity).receiveResult(scelta.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/audio/7")));
		assertEquals(200000, surface.MusicLenghtMillisec);
		Aspetta(1000);
		Clic(R.id.btnPauseMusic);
		int ferma = surface.suoni.GetMusicPositionMillisec();
		Aspetta(5000);
		// While paused the position does not move over 5 s.
		assertEquals(ferma, surface.suoni.GetMusicPositionMillisec());
		Clic(R.id.btnPlayMusic);
		Aspetta(2000);
		// 1000 ms before the pause, 2000 after and 500 in Posizione make 3.5 s, shown as 0:03.
		assertEquals("0:03 / 3:20", Posizione());
		SeekBar barra = activity.findViewById(R.id.SeekBarMusic);
		barra.setProgress(250);
		// The seek runs when tracking stops, which a direct setProgress does not trigger, so it is
		// called here; 0:50 is a quarter of the 3:20 track.
		shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
		assertEquals("0:50 / 3:20", Posizione());
		Clic(R.id.btnStopMusic);
		assertEquals("0:00 / 0:00", Posizione());
		Clic(R.id.btnokmusica);
		assertFalse(Visibile(R.id.MusicPlayer));
	}
}
