/*
 * Runs the drum screen in two roles. As the GL renderer it draws the background, the instruments,
 * the edit box and the two sticks, or else the start menu. As the touch handler it turns hits on
 * instruments into sounds and sequencer notes, or in edit mode into moves, resizes and rotations.
 * The UI thread mostly raises flags (new instrument, set reload, reorder, screenshot) that
 * onDrawFrame applies at the start of the next frame, and both threads share this object's lock
 * around Strumenti. onSurfaceCreated and then onSurfaceChanged must run before touches or frames
 * arrive, since they build the engine, sounds, set, sticks, menu and sequencer.
 */
package com.evlalio.app.mydrumsfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Environment;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.idteam.motore.Funzioni;
import com.idteam.motore.GLEngine;
import com.idteam.motore.MainMenu;
import com.idteam.motore.audiofactory;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Surface implements GLSurfaceView.Renderer {

	/**
	 * Name of the preferences file that keeps the last loaded set file name and its Source.
	 */
	static final String SHARED_PREFS_NAME = "DrumsSettings";

	/**
	 * Both are only assigned in onSurfaceCreated, so CaricaStrumenti, which writes through the
	 * editor, has to run after it.
	 */
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;
	
	/**
	 * Finger spacing and the instrument's draw size captured when a second finger lands in edit
	 * mode; pinch scaling in dumpEvent is relative to these.
	 */
	float Distanza;
	String FileName;
	float WidthStart;
	float HeightStart;
	/**
	 * True only while onDrawFrame draws; dumpEvent spins on it before it reads any instrument.
	 */
	boolean IsDrawing = false;

	/**
	 * Drawable size divided by an 800 x 480 reference, set in onSurfaceChanged; a width of 1280
	 * gives ratiox 1.6. Only ratiox is handed to instruments and sticks.
	 */
	float ratiox = 1.0f;
	float ratioy = 1.0f;

	GLEngine glengine;
	audiofactory suoni;
	Sequencer sequencer;
	Strumento strumento;

	/**
	 * Two-finger edit state: AngoloRotazione is the instrument's rotation when the gesture starts
	 * and AngoloIniziale the scaled finger angle at that moment.
	 */
	float AngoloRotazione = 0;
	float AngoloIniziale = 0;
	float AngoloParziale = 0;
	/**
	 * Offset from the finger to the instrument's draw origin at touch-down, so a drag keeps the
	 * grab point under the finger.
	 */
	float Xstart = 0, Ystart = 0;

	/**
	 * Rectangle of the edit box drawn around the selected instrument while editing, kept in step
	 * through setBoxDimensions.
	 */
	float BoxX = 0;
	float BoxY = 0;
	float BoxW = 0;
	float BoxH = 0;

	MainMenu mainMenu;

	LinearLayout PropertyBar;
	LinearLayout ChooseInstrumentLayout;
	LinearLayout SequencerLayout;
	LinearLayout MusicPlayer;

	SeekBar VolumeStrumento;
	SeekBar SeekBarMusic ;
	ImageView BtnMoveUp;
	ImageView BtnMoveDown;
	ImageButton BtnStartEditing;
	ImageView BtnDeleteInstrument;
	ImageView BtnAddInstrument;
	ImageView BtnOkEditor;
	ImageView BtnOkSequencer;
	ImageButton btnAddsound;
	ImageButton btnBack;
	ImageView btnchangeset;
	ImageButton btnBrani;
	ImageView btnchangemusica ;
	ImageView BtnChangeSound;
	ImageView btnStopMusic ;
	ImageView btnPauseMusic ;
	ImageView btnPlayMusic ;
	ImageView btnokmusica ;
	ImageButton BtnOpenSequencer;
	ImageButton BtnGoToMainMenu;
	ImageView BtnMenuSettings;
	ImageView BtnMenuSettings2;
	ImageView BtnLoadSaveLayout;
	Animation animationEntrata;
	Animation animationUscita;
	Animation FadeIn;
	Animation FadeOut;

	GridView ArrayStrumenti;
	LinearLayout MainSettingsBar;

	/**
	 * Drawable height and width in pixels; the initial 320 and 240 only reach the first
	 * glengine.Init in onSurfaceCreated and are replaced in onSurfaceChanged.
	 */
	int Altezza = 320;
	int Larghezza = 240;

	int INVISIBLE = View.INVISIBLE;
	int VISIBLE = View.VISIBLE;
	int GONE = View.GONE;

	/**
	 * Index into Strumenti of the selected instrument, -1 for none; every list change has to keep
	 * it in range.
	 */
	int NumStrumentoInEditing = -1;
	/**
	 * Distance a finger has to travel over an instrument before a swipe hits it again;
	 * onSurfaceChanged sets it to Altezza / 15.
	 */
	int minstep=30;

	/**
	 * Music position and length in milliseconds; a length of 0 tells PlayMusic the track still has
	 * to be prepared.
	 */
	int actualmusicposition ;
	int MusicLenghtMillisec = 0;
	boolean IsEditing = false;
	/**
	 * Set while Strumenti is rebuilt or reordered; touch handling skips instruments and
	 * onDrawFrame waits while it is true.
	 */
	boolean StrumentiInAggiornamento = false;
	boolean SettingVisible = false;
	boolean PropertyVisible = false;
	boolean SequencerVisible = false;
	boolean MusicPlayerVisible = false;
	/**
	 * Requests raised on the UI thread and consumed by the next onDrawFrame.
	 */
	boolean RequestDrumSetUpdate = false;
	boolean RequestScreenshot = false;
	/**
	 * Chooses which of the two sticks swings next; PlayBacchetta flips it on each hit.
	 */
	boolean primaBacchetta = true;
	boolean PlayingMusic =false;

	/**
	 * Set by AddInstrument; the next frame appends strumento to the list.
	 */
	boolean StrumentoDaAggiungere = false;
	// True while the sound list is the one opened for the instrument just added.
	boolean SuonoDelNuovoStrumento = false;
	/**
	 * Ask the next frame to reload the image of the instrument just moved to the end (Su) or the
	 * start (Giu) of the list.
	 */
	boolean StrumentoDaSpostareSu = false;
	boolean StrumentoDaSpostareGiu = false;

	boolean TouchEnabled = true;
	/**
	 * True while the start menu is up; touches go to mainMenu and frames draw it instead of the
	 * drum set.
	 */
	boolean ShowMainMenu = true;
	
	boolean GraficaCaricata = false;
	/**
	 * True from the moment a frame queues a music position update until that update runs, so at
	 * most one is queued.
	 */
	boolean StoCambiandoIlTesto = false;
	
	private StrumentiAdapter strumentiAdapter;
	private SuoniAdapter suoniAdapter;
	private SetAdapter setAdapter;
	Context context;

	Funzioni funzioni;

	int TopMargin = 0;
	int LeftMargin = 0;

	String DrumSetToLoad = "medium.txt";
	
	
	
	/**
	 * Full version flag: when false, saving is refused and banners and interstitial ads are shown.
	 */
	public boolean piena = false;
	 
	String Appdir = "DroidDrums2014";
	/**
	 * "Default" loads set files from the app assets, any other value loads them from Appdir on
	 * external storage.
	 */
	String Source = "Default";
	/**
	 * Which list the shared chooser grid shows: "Strumento", "Suono", "Set" or "Musica". The
	 * string "null" means none, and only then do taps on instruments play.
	 */
	String Choosing = "null";

    /**
     * Bundled track name used when MusicType is "Local"; MusicUri is used when it is "MP3".
     */
    String StrackToPlay = "";
    String MusicType = "MP3";
    String MusicUri;
    float VolumeMusic = 0.0f;

	/**
	 * Instruments in draw order; a hit is matched by comparing an instrument's Nome with the
	 * object name glengine reports. Bacchette holds the two sticks built in onSurfaceChanged.
	 */
	LinkedList<Strumento> Strumenti = new LinkedList<Strumento>();
	LinkedList<DrumStick> Bacchette = new LinkedList<DrumStick>();
	
	/**
	 * Bound to the looper of the thread that builds this object, the same one that looks up the
	 * views; the render thread posts UI work through it.
	 */
	Handler mHandler = new Handler();

	// Liste degli strumenti e dei menu

	

	public String[][] Musiche = {
			{ "Eagles - Hotel California", "eagles_hotel_california" },
			{ "Village People - YMCA", "village_people_ymca" }};

	/**
	 * Columns: display name, TipoStrumento, Animazione and default Suono, in the order
	 * AddInstrument reads them.
	 */
	public String[][] StrumentiDrums = {
			{ "Cymbal 1", "cymbal1", "Osc", "cymbals1" },
			{ "Cymbal 2", "cymbal2", "Osc", "cymbals1" },
			{ "Cymbal 3", "cymbal3", "Osc", "cymbals1" },
			{ "Cymbal 4", "cymbal4", "Osc", "cymbals1" },
			{ "Cymbal 5", "cymbal5", "Osc", "cymbals1" },
			{ "Hit-Hat", "hihat", "Jmp", "hihat1" },
			{ "Tambourine", "tambourine", "Zoom", "tambourine1" },
			{ "Triangle", "triangolo", "Zoom", "triangle1" },
			{ "Tom Tom", "tomtom", "Zoom", "real1" },
			{ "Timbal", "tamburo", "Zoom", "timpano1" },
			{ "Kick Drum", "bassdrum", "Zoom", "kickdrum1" },
			{ "Snare Drum", "rullante", "Zoom", "snaredrum1" },
			{ "Conga Drum", "conga", "Zoom", "conga1" },
			{ "Djembe Drum", "djembe", "Zoom", "djembe1" },
			{ "Bongo Drum", "bongo", "Zoom", "bongo1" },
			{ "Cowbell", "cowbell", "Zoom", "cowbell1" },
			{ "Wood Block", "woodblock", "Zoom", "blockwood1" },
			{ "Clap", "clap", "Zoom", "clap1" } };

	/**
	 * Handed to MainMenu; dumpEvent acts on the "Item0" to "Item4" names the menu reports back.
	 */
	public String[][] MenuItems = {
			{ "menusuperpianotry", "superpiano" },
			{ "menudroiddrums", "DRUMS" },
			{ "menubatteryhd", "battery hd wallpaper" },
			{ "menusuperlivewallpaper", "super live wallpaper" },
			{ "menushare", "share" }
            };

	/**
	 * Columns: display name, base file name (".txt" is appended when loading) and Source.
	 */
	public String[][] DefaultDrumSets = {
			{ "Drums Set Basic", "basic", "Default" },
			{ "Drums Set Medium", "medium", "Default" },
			{ "Drums Set Advanced", "advanced", "Default" }};

	/**
	 * Sound lists, one per instrument type, each row a display name and a sound name;
	 * SuoniPerStrumento picks the list.
	 */
	public String[][] Cymbals = { { "Crash 1", "crash1" },
			{ "Crash 2", "crash2" }, { "Crash 3", "crash3" },
			{ "Crash 4", "crash4" }, { "Crash 5", "cymbals1" },
			{ "Cymbal 2", "cymbals2" }, { "Cymbal 3", "cymbals3" },
			{ "Cymbal 4", "cymbals4" }, { "Cymbal 5", "cymbals5" },
			{ "Cymbal 6", "cymbals6" }, { "Cymbal 7", "cymbals7" },
			{ "Cymbal 8", "cymbals8" }, { "Cymbal 9", "cymbals9" } };

	public String[][] WoodBlock = { { "Wood Block 1", "blockwood1" },
			{ "Wood Block 2", "blockwood2" }, { "Wood Block 3", "blockwood3" },
			{ "Wood Block 4", "blockwood4" }, { "Wood Block 5", "blockwood5" } };

	public String[][] Bongo = { { "Bongo 1", "bongo1" },
			{ "Bongo 2", "bongo2" }, { "Bongo 3", "bongo3" },
			{ "Bongo 4", "bongo4" }, { "Bongo 5", "bongo5" },
			{ "Bongo 6", "bongo6" }, { "Bongo 7", "bongo7" },
			{ "Bongo 8", "bongo8" } };

	public String[][] Clap = { { "Clap 1", "clap1" }, { "Clap 2", "clap2" },
			{ "Clap 3", "clap3" }, { "Clap 4", "clap4" }, { "Clap 5", "clap5" },
			{ "Clap 6", "clap6" }, { "Clap 7", "clap7" }, { "Clap 8", "clap8" },
			{ "Clap 9", "clap9" } };

	public String[][] Conga = { { "Conga 1", "conga1" },
			{ "Conga 2", "conga2" }, { "Conga 3", "conga3" },
			{ "Conga 4", "conga4" }, { "Conga 5", "conga5" },
			{ "Conga 6", "conga6" }, { "Conga 7", "conga7" },
			{ "Conga 8", "conga8" }, { "Conga 9", "conga9" },
			{ "Conga 10", "conga10" } };

	public String[][] Cowbell = { { "CowBell 1", "cowbell1" },
			{ "CowBell 2", "cowbell2" }, { "CowBell 3", "cowbell3" },
			{ "CowBell 4", "cowbell4" }, { "CowBell 5", "cowbell5" },
			{ "CowBell 6", "cowbell6" }, { "CowBell 7", "cowbell7" },
			{ "CowBell 8", "cowbell8" }, { "CowBell 9", "cowbell9" },
			{ "CowBell 10", "cowbell10" } };

	public String[][] Djembe = { { "Djembe 1", "djembel1" },
			{ "Djembe 2", "djembel2" }, { "Djembe 3", "djembel3" },
			{ "Djembe 4", "djembel4" } };

	public String[][] Hihat = { { "Hi-Hat Closed", "hihatclosed" },
			{ "Hi-Hat Open", "hihatopen" }, { "Hi-Hat Pedal", "hihatpedal" },
			{ "Hi-Hat 1", "hihat1" }, { "Hi-Hat 2", "hihat2" },
			{ "Hi-Hat 3", "hihat3" }, { "Hi-Hat 4", "hihat4" },
			{ "Hi-Hat 5", "hihat5" }, { "Hi-Hat 6", "hihat6" },
			{ "Hi-Hat 7", "hihat7" }, { "Hi-Hat 8", "hihat8" },
			{ "Hi-Hat 9", "hihat9" }, { "Hi-Hat 10", "hihat10" } };

	public String[][] KickDrum = { { "Kick Drum 1", "kickdrum1" },
			{ "Kick Drum 2", "kickdrum2" }, { "Kick Drum 3", "kickdrum3" },
			{ "Kick Drum 4", "kickdrum4" }, { "Kick Drum 5", "kickdrum5" },
			{ "Kick Drum 6", "kickdrum6" }, { "Kick Drum 7", "kickdrum7" },
			{ "Kick Drum 8", "kickdrum8" }, { "Kick Drum 9", "kickdrum9" },
			{ "Kick Drum 10", "kickdrum10" } };

	public String[][] SnareDrum = { { "SnareDrum 1", "snaredrum1" },
			{ "SnareDrum 2", "snaredrum2" }, { "SnareDrum 3", "snaredrum3" },
			{ "SnareDrum 4", "snaredrum4" }, { "SnareDrum 5", "snaredrum5" },
			{ "SnareDrum 6", "snaredrum6" }, { "SnareDrum 7", "snaredrum7" },
			{ "SnareDrum 8", "snaredrum8" }, { "SnareDrum 9", "snaredrum9" },
			{ "SnareDrum 10", "snaredrum10" }, { "SnareDrum 11", "snaredrum11" },
			{ "SnareDrum 12", "snaredrum12" }, { "SnareDrum 13", "snaredrum13" } };

	public String[][] Tambourine = { { "Tambourine 1", "tambourine1" },
			{ "Tambourine 2", "tambourine2" }, { "Tambourine 3", "tambourine3" },
			{ "Tambourine 4", "tambourine4" }, { "Tambourine 5", "tambourine5" },
			{ "Tambourine 6", "tambourine6" }, { "Tambourine 7", "tambourine7" },
			{ "Tambourine 8", "tambourine8" }, { "Tambourine 9", "tambourine9" },
			{ "Tambourine 10", "tambourine10" } };

	public String[][] Timpano = { { "Timbal 1", "timpano1" },
			{ "Timbal 2", "timpano2" }, { "Timbal 3", "timpano3" },
			{ "Timbal 4", "timpano4" }, { "Timbal 5", "timpano5" },
			{ "Timbal 6", "timpano6" }, { "Timbal 7", "timpano7" },
			{ "Timbal 8", "timpano8" }, { "Timbal 9", "timpano9" },
			{ "Timbal 10", "timpano10" }, { "Timbal 11", "timpano11" },
			{ "Timbal 12", "timpano12" }, { "Timbal 13", "timpano13" },
			{ "Timbal 14", "timpano14" }, { "Timbal 15", "timpano15" } };

	public String[][] Tom = { { "Tom 1", "tom1" }, { "Tom 2", "tom2" },
			{ "Tom 3", "tom3" }, { "Tom 4", "tom4" }, { "Tom 5", "tom5" },
			{ "Tom 6", "tom6" }, { "Tom 7", "tom7" }, { "Tom 8", "tom8" },
			{ "Tom 9", "tom9" }, { "Tom 10", "tom10" }, { "Tom 11", "tom11" },
			{ "Tom 12", "tom12" }, { "Tom 13", "tom13" }, { "Tom 14", "tom14" },
			{ "Tom 15", "tom15" }, { "Tom 16", "tom16" }, { "Tom 17", "tom17" } };

	public String[][] Triangolo = { { "Triangle 1", "triangle1" },
			{ "Triangle 2", "triangle2" }, { "Triangle 3", "triangle3" },
			{ "Triangle 4", "triangle4" }, { "Triangle 5", "triangle5" },
			{ "Triangle 6", "triangle6" }, { "Triangle 7", "triangle7" },
			{ "Triangle 8", "triangle8" }, { "Triangle 9", "triangle9" },
			{ "Triangle 10", "triangle10" } };

	/**
	 * Looks up every panel and button of MainActivity, hides the panels and wires the click
	 * handlers, so context has to be a MainActivity whose layout is already set. The engine,
	 * sounds, menu and sequencer are made later by the surface callbacks, and handlers that call
	 * suoni rely on onSurfaceCreated having run.
	 */
	public Surface(Context mcontext) {
		super();

		context = mcontext;
		funzioni = new Funzioni();

		// Appdir on external storage holds user sets, Userset.txt, screenshots and the share
		// image.
		File root = new File(Environment.getExternalStorageDirectory(),
				Appdir);
		if (!root.exists()) {
			root.mkdirs();
		}

		PropertyBar = (LinearLayout) ((MainActivity) context)
				.findViewById(R.id.propertyLayout);
		PropertyBar.setVisibility(INVISIBLE);
		ChooseInstrumentLayout = (LinearLayout) ((MainActivity) context)
				.findViewById(R.id.ChooseInstrumentLayout);
		ChooseInstrumentLayout.setVisibility(INVISIBLE);
		SequencerLayout = (LinearLayout) ((MainActivity) context)
				.findViewById(R.id.LayoutSequencer);
		SequencerLayout.setVisibility(INVISIBLE);
		MusicPlayer = (LinearLayout) ((MainActivity) context)
				.findViewById(R.id.MusicPlayer);
		MusicPlayer.setVisibility(INVISIBLE);
		VolumeStrumento = (SeekBar) ((MainActivity) context)
				.findViewById(R.id.VolumeBar);
		SeekBarMusic = (SeekBar) ((MainActivity) context)
				.findViewById(R.id.SeekBarMusic);
		
		SeekBarMusic.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is read as thousandths of the track, matching the per-mille values
				// SetTextMusicPosition writes; 500 on a 180000 ms track seeks to 90000 ms.
				int millisec = (int)(MusicLenghtMillisec/1000f*seekBar.getProgress()) ;
				suoni.seektoMusic(millisec);
				actualmusicposition = millisec ;
				// Refresh the shown time shortly after the seek.
				mHandler.postDelayed(SetTextMusicPosition, 500);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		BtnMoveUp = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnMoveUp);
		BtnMoveUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayClick();
				SpostaStrumentoCorrenteAlTop();
			}
		});
		BtnMoveDown = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnMoveDown);
		BtnMoveDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				SpostaStrumentoCorrenteAlBottom();
			}
		});
		BtnStartEditing = (ImageButton) ((MainActivity) context)
				.findViewById(R.id.btnStartEditing);
		BtnStartEditing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				ShowProperty();
				// Banners are only handled in the free version.
				if (!piena) {
					((MainActivity) context).HideBanner2();
				}
			}
		});
		BtnDeleteInstrument = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnDelete);
		BtnDeleteInstrument.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				// The confirmation dialog only appears when an instrument is selected.
				if (NumStrumentoInEditing > -1) {
					DeleteCurrentInstrument();
				}
			}
		});
		BtnAddInstrument = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnAdd);
		BtnAddInstrument.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				ShowListaStrumenti(false);

			}
		});
		BtnOkEditor = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnOK);
		BtnOkEditor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				HideListaStrumenti();
				HideProperty(false);
				if (!piena) {
					((MainActivity) context).ShowBanner2();
				}
				ShowSettingsIcon();
				ShowMainSettings();
			}
		});
		BtnOkSequencer = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnOKSequencer);
		BtnOkSequencer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				HideListaStrumenti();
				HideProperty(false);
				HideSequencer();
				if (!piena) {
					((MainActivity) context).ShowBanner2();
				}
				ShowSettingsIcon();
				ShowMainSettings();
			}
		});
		btnAddsound = (ImageButton) ((MainActivity) context)
				.findViewById(R.id.btnAddsound);
		btnAddsound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				// One button confirms whichever list is open, reading that adapter's static
				// selected index, which is -1 when nothing is picked.
				if (Choosing.equals("Strumento")) {
					if (StrumentiAdapter.selected > -1) {
						((MainActivity) context)
								.AddNewInstrument(StrumentiAdapter.selected);
					}
				} else if (Choosing.equals("Suono")) {
					if (SuoniAdapter.selected > -1) {
						((MainActivity) context)
								.ChangeSound(suoniAdapter.SuoniDrums[SuoniAdapter.selected][1]);
					}
				} else if (Choosing.equals("Set")) {
					if (SetAdapter.selected > -1) {
						((MainActivity) context)
								.CaricaStrumenti(
										setAdapter.SetDrums[SetAdapter.selected][1]
												+ ".txt",
										setAdapter.SetDrums[SetAdapter.selected][2]);
					}
				}
			}
		});
		btnBack = (ImageButton) ((MainActivity) context)
				.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				if (Choosing.equals("Strumento")) {
					HideListaStrumenti();
				} else if (Choosing.equals("Suono")) {
					// Back from the sound list drops the instrument just being added and reopens
					// the instrument list, even if it is already visible. Back from changing the
					// sound of an instrument only closes the list.
					if (SuonoDelNuovoStrumento) {
						RemoveCurrentInstrument();
						ShowListaStrumenti(true);
					} else {
						HideListaStrumenti();
					}
				} else if (Choosing.equals("Set")) {
					HideListaStrumenti();
				}
			}
		});
		btnchangeset = (ImageButton) ((MainActivity) context)
				.findViewById(R.id.btnchangeset);
		btnchangeset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				ShowListaSets();

			}
		});
		btnBrani = (ImageButton) ((MainActivity) context)
				.findViewById(R.id.btnbrani);
		btnBrani.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				ChooseMusicSource();

			}
		});
		btnchangemusica = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnchangemusica);
		btnchangemusica.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				StopMusic();

				ChooseMusicSource();

			}
		});
		BtnChangeSound = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btchangesound);
		BtnChangeSound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				((MainActivity) context)
						.SetChooseTitle("CHOOSE THE SOUND TO USE");
				// This list changes the sound of an existing instrument, so back from it only
				// closes the list.
				Choosing = "Suono";
				SuonoDelNuovoStrumento = false;

				// With nothing selected the last instrument in the list is used.
				if (NumStrumentoInEditing == -1) {
					NumStrumentoInEditing = Strumenti.size() - 1;
				}

				ShowListaSuoni(Strumenti.get(NumStrumentoInEditing).TipoStrumento);

			}
		});
		btnStopMusic = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnStopMusic);
		btnStopMusic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				StopMusic();

			}
		});
		btnPauseMusic = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnPauseMusic);
		btnPauseMusic.setVisibility(View.GONE);
		btnPauseMusic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				PauseMusic();

			}
		});
		btnPlayMusic = (ImageView) ((MainActivity) context).findViewById(R.id.btnPlayMusic);
		btnPlayMusic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				PlayMusic();
			}
		});
		btnokmusica = (ImageView) ((MainActivity) context).findViewById(R.id.btnokmusica);
		btnokmusica.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayClick();
				StopMusic();
				if (!piena) {
					((MainActivity) context).ShowBanner2();
				}
				HideMusicPlayer();
				ShowSettingsIcon() ;
				ShowMainSettings() ;
			}
		});
		
		BtnOpenSequencer = (ImageButton) ((MainActivity) context)
				.findViewById(R.id.btnOpenSequencer);
		BtnOpenSequencer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				ShowSequencer();
			}
		});
		BtnGoToMainMenu = (ImageButton) ((MainActivity) context)
				.findViewById(R.id.btnGoToMainMenu);
		BtnGoToMainMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				ShowMainMenu();
			}
		});
		BtnMenuSettings = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnMenuSettings);
		// Starts fully transparent; HideMainMenu makes it opaque.
		BtnMenuSettings.setAlpha(0);
		BtnMenuSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both gear icons do nothing while the start menu is up. With no panel open a tap
				// opens the settings bar; otherwise it closes whichever panels are open. This icon
				// also hides or shows the banner, while BtnMenuSettings2 below does the same
				// without touching it.
				if (!ShowMainMenu) {

					PlayClick();
					if (!SettingVisible && !PropertyVisible
							&& !SequencerVisible) {
						((MainActivity) context).HideBanner2();
						ShowMainSettings();
					} else {
						if (SettingVisible) {
							ShowSettingsIcon();
							HideMainSettings();

						}
						if (PropertyVisible) {
							HideProperty(false);
						}
						if (SequencerVisible) {
							HideSequencer();
						}
						((MainActivity) context).ShowBanner2();
					}
				}
			}
		});

		BtnMenuSettings2 = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnMenuSettings2);
		BtnMenuSettings2.setAlpha(0);
		BtnMenuSettings2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ShowMainMenu) {

					PlayClick();
					if (!SettingVisible && !PropertyVisible
							&& !SequencerVisible) {
						ShowMainSettings();
					} else {
						if (SettingVisible) {
							ShowSettingsIcon();
							HideMainSettings();

						}
						if (PropertyVisible) {
							HideProperty(false);
						}
						if (SequencerVisible) {
							HideSequencer();
						}

					}
				}
			}
		});
		BtnLoadSaveLayout = (ImageView) ((MainActivity) context)
				.findViewById(R.id.btnSaveLayout);
		BtnLoadSaveLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayClick();
				LoadSaveSet();

			}
		});
		animationEntrata = AnimationUtils.loadAnimation(context,
				R.animator.entrata);
		animationUscita = AnimationUtils.loadAnimation(context,
				R.animator.uscita);
		FadeIn = AnimationUtils.loadAnimation(context, R.animator.alphain);
		FadeOut = AnimationUtils.loadAnimation(context, R.animator.alphaout);
		ArrayStrumenti = (GridView) ((MainActivity) context)
				.findViewById(R.id.gv_photos_ar);

		MainSettingsBar = (LinearLayout) ((MainActivity) context)
				.findViewById(R.id.mainsettingsLayout);
		MainSettingsBar.setVisibility(GONE);

	}
	
	/**
	 * Lets the user choose between the bundled tracks, listed by MainActivity, and a track picked
	 * from the device; each choice plays the click and dismisses the dialog.
	 */
	public void ChooseMusicSource(){
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.choosemusicsource);
		dialog.setTitle("Choose the source.");
		ImageView btnAudioApp = (ImageView) dialog.findViewById(R.id.btnAudioApp);
		btnAudioApp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {PlayClick();
				ShowListaMusiche(true);dialog.dismiss();				
			}
		});
		ImageView btnAudioDevice = (ImageView) dialog.findViewById(R.id.btnAudioDevice);
		btnAudioDevice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {PlayClick();
			((MainActivity) context).selectAudioTrack();
			dialog.dismiss(); 
			}
		});
		dialog.show();
	}

	/**
	 * Top and left offsets of the GL area, subtracted from touch coordinates in PlayBacchetta.
	 */
	public void SetMargins(int top, int left) {
		TopMargin = top;
		LeftMargin = left;
	}

	
	/**
	 * Builds the rows for the set chooser: the three built-in sets first, then one row per txt
	 * file in Appdir except Userset, using the listed name as both display and file name with
	 * Source "User". Files listed as "rock" and "Userset" give four rows, the last {"rock",
	 * "rock", "User"}.
	 */
	public String[][] GetDrumSets() {

		ArrayList<String[]> Sets = new ArrayList<String[]>();
		String[] set;
		for (int k = 0; k < DefaultDrumSets.length; k++) {
			Sets.add(DefaultDrumSets[k]);
		}

		String[] dauser = funzioni.ListFilesInDirectory(Appdir, "txt");

		// A null or empty listing leaves only the built-in sets.
		if (dauser != null && dauser.length > 0) {

			for (int k = 0; k < dauser.length; k++) {
				if (!dauser[k].equals("Userset")) {
					set = new String[3];
					set[0] = dauser[k];
					set[1] = dauser[k];
					set[2] = "User";
					Sets.add(set);
				}
			}
		}

		return Sets.toArray(new String[Sets.size()][3]);
	}
	
	/**
	 * Maps a TipoStrumento to its sound list; the five cymbal types share Cymbals and any unknown
	 * type falls back to Clap.
	 */
	public String[][] SuoniPerStrumento(String Strumento) {

		if (Strumento.equals("cymbal1") || Strumento.equals("cymbal2")
				|| Strumento.equals("cymbal3") || Strumento.equals("cymbal4")
				|| Strumento.equals("cymbal5")) {
			return Cymbals;

		} else if (Strumento.equals("hihat")) {
			return Hihat;
		} else if (Strumento.equals("tambourine")) {
			return Tambourine;
		} else if (Strumento.equals("triangolo")) {
			return Triangolo;
		} else if (Strumento.equals("tomtom")) {
			return Tom;
		} else if (Strumento.equals("tamburo")) {
			return Timpano;
		} else if (Strumento.equals("bassdrum")) {
			return KickDrum;
		} else if (Strumento.equals("rullante")) {
			return SnareDrum;

		} else if (Strumento.equals("conga")) {
			return Conga;
		} else if (Strumento.equals("djembe")) {
			return Djembe;
		} else if (Strumento.equals("bongo")) {
			return Bongo;
		} else if (Strumento.equals("cowbell")) {
			return Cowbell;
		} else if (Strumento.equals("woodblock")) {
			return WoodBlock;
		} else if (Strumento.equals("clap")) {
			return Clap;
		} else {
			return Clap;
		}

	}

	/**
	 * The sound is added to the factory before it plays at full volume, so a sound that no
	 * instrument uses yet can still be previewed.
	 */
	public void PlayPreview(String suono) {
		suoni.ADDSoundFX(suono);
		suoni.Playsound(suono, 1.0f);
	}
	
	public void ADDSoundFX(String suono) {
		suoni.ADDSoundFX(suono);
	}
	
	/**
	 * Plays a bundled track: prepared here by name, then started, and the player panel opened.
	 */
	public void Playsound2(String musica,float volume ) {
		StrackToPlay = musica ;
		MusicType = "Local";
		VolumeMusic = volume ;
		suoni.PrepareMusic(StrackToPlay); 
		PlayMusic();
		ShowMusicPlayer() ;
	}
	
	/**
	 * Plays a device track; the URI is only prepared inside PlayMusic, when MusicLenghtMillisec is
	 * 0.
	 */
	public void Playsound2Mp3(String uri,float volume ) {
		MusicType = "MP3";
		MusicUri = uri ;
		VolumeMusic = volume ;
		PlayMusic();
		ShowMusicPlayer() ;
	}
	
	/**
	 * Resets length and position to 0 so the next PlayMusic prepares the track again; the posted
	 * update then shows zero progress.
	 */
	public void StopMusic() {
		btnPauseMusic.setVisibility(View.GONE);
		btnPlayMusic.setVisibility(View.VISIBLE);
		PlayingMusic = false ;
		MusicLenghtMillisec = 0 ; 
		actualmusicposition = 0 ;
		mHandler.postDelayed(SetTextMusicPosition,10);
		suoni.StopMusic() ;
	
	}
	
	/**
	 * Keeps MusicLenghtMillisec, so PlayMusic resumes without preparing again.
	 */
	public void PauseMusic() {
		btnPauseMusic.setVisibility(View.GONE);
		btnPlayMusic.setVisibility(View.VISIBLE);
		PlayingMusic = false ;
		suoni.PauseMusic() ;
	
	}
	
	/**
	 * Prepares only when no track is loaded (length 0), choosing the URI or the bundled name by
	 * MusicType, then starts at VolumeMusic; the returned length drives the seek bar and the time
	 * text.
	 */
	public void PlayMusic() {
		if (MusicLenghtMillisec == 0){
			if (MusicType.equals("MP3")){
				suoni.PrepareMusicMp3((MainActivity) context,MusicUri); 
				}
				else {
					suoni.PrepareMusic(StrackToPlay); 
				}		
		}
		MusicLenghtMillisec = suoni.PlayMusic(VolumeMusic, false);
		btnPauseMusic.setVisibility(View.VISIBLE);
		btnPlayMusic.setVisibility(View.GONE);
		PlayingMusic = true;
	}
	
	/**
	 * Called from the UI thread; the load itself runs in the next onDrawFrame, which then hides
	 * the chooser.
	 */
	public void CaricaNuoviStrumenti(String filename, String source) {
		DrumSetToLoad = filename;
		Source = source;
		RequestDrumSetUpdate = true;
	}
	
	/**
	 * Rebuilds Strumenti from a set file, from assets when Source is "Default" and from Appdir
	 * otherwise. A line "[id]" opens a new instrument with that id, and a "key=value" line sets a
	 * field of the last opened one, so a file has to start with a header; unknown keys are
	 * ignored. "[7]", "Suono=tom3", "Xpos=120" give one instrument with id "7", sound tom3 and
	 * Xpos 120. Each instrument is then initialised and the file name and Source are stored.
	 */
	public synchronized void CaricaStrumenti(String filename) {
		
		// Raised before clearing, so touch handling stops reading the list.
		StrumentiInAggiornamento = true ;
		Strumenti.clear() ;
		Strumento strumento;
		String[] linee = null, values;
		
		if (Source.equals("Default")) {
			linee = funzioni.LoadFileFromAssetToStringArray(context, filename);
		} else {
			linee = funzioni.LoadFileFromSDToStringArray(context, Appdir,
					filename);
		}

		for (int k = 0; k < linee.length; k++) {

			// Only a line bracketed at both ends is a header.
			if ((linee[k].startsWith("[")) & (linee[k].endsWith("]"))) {
				strumento = new Strumento();
				strumento.IndiceStrumento = linee[k].substring(1,
						linee[k].length() - 1);
				Strumenti.add(strumento);
			} else {
				// The value is what lies between the first and second "="; "Suono=a=b" gives "a".
				values = linee[k].split("=");

				if (values.length > 0) {
					if (values[0].equals("Suono")) {
						Strumenti.get(Strumenti.size() - 1).Suono = values[1];
					}
					if (values[0].equals("Xpos")) {
						Strumenti.get(Strumenti.size() - 1).Xpos = Float
								.valueOf(values[1]);
					}
					if (values[0].equals("Ypos")) {
						Strumenti.get(Strumenti.size() - 1).Ypos = Float
								.valueOf(values[1]);
					}
					if (values[0].equals("Width")) {
						Strumenti.get(Strumenti.size() - 1).Width = Float
								.valueOf(values[1]);
					}
					if (values[0].equals("Height")) {
						Strumenti.get(Strumenti.size() - 1).Height = Float
								.valueOf(values[1]);
					}
					if (values[0].equals("Volume")) {
						Strumenti.get(Strumenti.size() - 1).Volume = Integer
								.valueOf(values[1]);
					}
					if (values[0].equals("Enabled")) {
						Strumenti.get(Strumenti.size() - 1).Enabled = Boolean
								.valueOf(values[1]);
					}
					if (values[0].equals("Animazione")) {
						Strumenti.get(Strumenti.size() - 1).Animazione = values[1];
					}
					if (values[0].equals("RotazioneStrumento")) {
						Strumenti.get(Strumenti.size() - 1).RotazioneStrumento = Float
								.valueOf(values[1]);
					}
					if (values[0].equals("TipoStrumento")) {
						Strumenti.get(Strumenti.size() - 1).TipoStrumento = values[1];
					}

				}
			}
		}

		// Clearing every effect also drops "click", so it is added back for PlayClick.
		suoni.ClearAllSoundFX();
		for (int k = 0; k < Strumenti.size(); k++) {
			Strumenti.get(k).Inizializza(glengine, ratiox, suoni);
		}
		suoni.ADDSoundFX("click");
		RequestDrumSetUpdate = false ;
		// Stored so that onSurfaceCreated can restore the same set next time.
		mPrefsEditor.putString("SetFileName", filename);
	     mPrefsEditor.commit();
	     mPrefsEditor.putString("SetSource", Source);
	     mPrefsEditor.commit();
	     
	     StrumentiInAggiornamento = false ;
	}

	/**
	 * Flattens each instrument's ToStringArray, in list order, into one array; onPause writes it
	 * to Userset.txt and the save dialog to a named file.
	 */
	public String[] GetCurrentDrumSetStringList() {
		String[] tempstr;
		LinkedList<String> Stringhe = new LinkedList<String>();

		for (int k = 0; k < Strumenti.size(); k++) {
			tempstr = Strumenti.get(k).ToStringArray();
			for (int kk = 0; kk < tempstr.length; kk++) {
				Stringhe.add(tempstr[kk]);
			}
		}

		return Stringhe.toArray(new String[Stringhe.size()]);
	}

	/**
	 * Acts only while editing with a selection, and plays the instrument once so the new level is
	 * heard.
	 */
	public void CambiaVolumeStrumento(int volume) {
		if (IsEditing) {
			if (NumStrumentoInEditing > -1) {
				Strumenti.get(NumStrumentoInEditing).Volume = volume;
				Strumenti.get(NumStrumentoInEditing).Play();
			}
		}
	}

	private void setBoxDimensions(float x, float y, float w, float h) {
		BoxX = x;
		BoxY = y;
		BoxW = w;
		BoxH = h;
	}

	public void PlayClick() {
		suoni.Playsound("click", 1.0f);
	}

	/**
	 * Euclidean distance between two points.
	 */
	private float CalcolaDistanza(float x0, float y0, float x1, float y1) {

		float x = x0 - x1;
		float y = y0 - y1;
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Turns screen coordinates into GL-area ones by removing the margins, then alternates sticks:
	 * the first hit uses stick 0, the second stick 1, the third stick 0 again. Needs both sticks
	 * from onSurfaceChanged.
	 */
	public void PlayBacchetta(float x, float y) {
		y = y - TopMargin;
		x = x - LeftMargin;
		if (primaBacchetta) {
			Bacchette.get(0).Colpisci(x, y);
			primaBacchetta = false;
		} else {
			Bacchette.get(1).Colpisci(x, y);
			primaBacchetta = true;
		}
	}

	/**
	 * Handles one touch event and always returns true. A first or second finger landing on an
	 * instrument plays it; swipes across instruments retrigger them; in edit mode a touch selects,
	 * one finger drags and two fingers scale and rotate; on the start menu events go to mainMenu
	 * and a released item is acted on.
	 */
	public synchronized boolean dumpEvent(MotionEvent event) { // Traccia il tocco

		float DistanzaMax, DistanzaTocco;
		float rapporto;

		String[] oggetti;
		int action = event.getAction();
		// The low bits hold the action and the shifted bits the pointer index, used below as
		// getX(ID).
		int actionCode = action & MotionEvent.ACTION_MASK;

		int ID = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;

		// The touch thread polls in 20 ms steps until onDrawFrame has finished. This keeps
		// Strumenti and the edit box from changing while a frame reads them. The lock that
		// dumpEvent, onDrawFrame, CaricaStrumenti and the list edits share already makes a touch
		// wait for a frame or a load in progress.
		while (IsDrawing) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (actionCode == MotionEvent.ACTION_DOWN) {
			String NomeOggetto = glengine.ontouch(event); //Restituisce il nome del bottone toccato
			
			Log.i("Aldo", "ALD Oggetto = "+NomeOggetto);
			
			// Instruments only react when no list is being rebuilt and no chooser list is open.
			if (!StrumentiInAggiornamento  & Choosing.equals("null")) {
				for (int k = 0; k < Strumenti.size(); k++) {

					// The first instrument whose Nome matches takes the touch, and the method
					// returns right after it.
					if (Strumenti.get(k).Nome.equals(NomeOggetto)) {
						if (IsEditing) {
							NumStrumentoInEditing = k;
							// Grab offset for dragging, plus the box and volume slider for the
							// newly selected instrument.
							Xstart = event.getX() - Strumenti.get(k).XposDraw;
							Ystart = event.getY() - Strumenti.get(k).YposDraw;
							setBoxDimensions(Strumenti.get(k).XposDraw,
									Strumenti.get(k).YposDraw,
									Strumenti.get(k).WidthDraw,
									Strumenti.get(k).HeightDraw);
							VolumeStrumento.setProgress(Strumenti.get(k).Volume  );
							
						}

						// Values 0 and 1 are treated as the touch point inside the object and 2
						// and 3 as its size, with the centre at half of each.
						float[] valori = glengine.GetTouchXY(NomeOggetto);
						
						Strumenti.get(k).XTouchOld = valori[0]; //Salva il tocco precedente
						Strumenti.get(k).YTouchOld = valori[1];
						
						Log.i("Aldo", "Aldo down XTouchOld = "+Strumenti.get(k).XTouchOld);
						
						DistanzaMax = CalcolaDistanza(valori[2] / 2, valori[3] / 2,
								valori[2], valori[3]); //Calcola le distanze massime
						
						DistanzaTocco = CalcolaDistanza(valori[2] / 2, valori[3] / 2,
								valori[0], valori[1]); //Calcola le distanze di tocco
						
						// A first-finger hit has a fixed strength: -10 left of the centre line, 10
						// otherwise.
						if (valori[0] < valori[2]/2) {
							rapporto = -10;
						} else {
							rapporto = 10;
						}
						
						// While the sequencer records, each hit is stored with the instrument
						// index, strength and raw screen position.
						if (sequencer.GetStatus().equals("Recording")) {
							sequencer.AddNoteON(k, rapporto,event.getX(),event.getY() );
						}
						

						Strumenti.get(k).Play(rapporto);
						Log.i("Aldo", "ALD Play Oggetto = "+NomeOggetto);
						// Kick drum hits play without a stick swing.
						if (!Strumenti.get(k).TipoStrumento.equals("bassdrum")) {
							PlayBacchetta(event.getX(), event.getY());
						}

						return true;
					}
				}
			}
			// A touch on empty space in edit mode clears the selection.
			if (IsEditing) {
				NumStrumentoInEditing = -1;
			}
			// Touches that hit no instrument reach the start menu when it is up.
			if (ShowMainMenu) {
				mainMenu.motionevent(event);
			}
		} else if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger outside edit mode plays like the first, but its strength grows with
			// distance from the centre.
			if (!IsEditing) {
				String NomeOggetto = glengine.ontouch(event);
				if (!StrumentiInAggiornamento) {
					for (int k = 0; k < Strumenti.size(); k++) {
						if (Strumenti.get(k).Nome.equals(NomeOggetto)) {
							
							float[] valori = glengine.GetTouchXY(NomeOggetto);
							
							Strumenti.get(k).XTouchOld = valori[0];
							Strumenti.get(k).YTouchOld = valori[1];
							
							Log.i("Aldo", "Aldo poinerdown XTouchOld = "+Strumenti.get(k).XTouchOld);
							
							DistanzaMax = CalcolaDistanza(valori[2] / 2, valori[3] / 2,
									valori[2], valori[3]);
							DistanzaTocco = CalcolaDistanza(valori[2] / 2, valori[3] / 2,
									valori[0], valori[1]);
							// The strength is 20 times DistanzaTocco over DistanzaMax, signed by
							// side. A 100 x 60 object gives DistanzaMax of about 58.3; a touch at
							// (80, 30) lies 30 from the centre, so 20 / (58.3 / 30) is about 10.3,
							// positive because it is right of centre. A touch exactly at the
							// centre gives 0, as 58.3 / 0 is infinity in float arithmetic.
							if (valori[0] < valori[2]/2) {
								rapporto = -20
										/ (DistanzaMax / DistanzaTocco);
							} else {
								rapporto = 20
										/ (DistanzaMax / DistanzaTocco);
							}
							
							if (sequencer.GetStatus().equals("Recording")) {
								sequencer.AddNoteON(k, rapporto,event.getX(),event.getY() );
							}
							Strumenti.get(k).Play(rapporto);
							 Log.i("Aldo", "ALD Play pointer down Oggetto = "+NomeOggetto);

							if (!Strumenti.get(k).TipoStrumento
									.equals("bassdrum")) {
								// ID picks the pointer that just landed.
								PlayBacchetta(event.getX(ID), event.getY(ID));
							}

							return true;
						}
					}
				}

			} else {

				// Two fingers on a selected instrument fix the pinch baseline: spacing, current
				// draw size, rotation, and the finger angle times 60 as the angle reference.
				if (event.getPointerCount() == 2) {
					if (NumStrumentoInEditing > -1) {
						Distanza = funzioni.GetSpacingOnMoveEvent(event);
						WidthStart = Strumenti.get(NumStrumentoInEditing).WidthDraw;
						HeightStart = Strumenti.get(NumStrumentoInEditing).HeightDraw;
						AngoloRotazione = Strumenti.get(NumStrumentoInEditing).RotazioneStrumento;
						AngoloIniziale = funzioni.GetAngleOnMoveEvent(event) * 60;
						Log.i("Aldo", "Aldo Angolo = "+AngoloIniziale);
					}
				}
			}
		} else if (actionCode == MotionEvent.ACTION_MOVE) {
			if (ShowMainMenu) {
				mainMenu.motionevent(event);
			} else {
				if (!IsEditing) {
					// Names under each pointer, indexed like the pointers (getX(i) below) and null
					// where nothing is hit.
					oggetti = glengine.onmove(event);
					if (!StrumentiInAggiornamento) {
						for (int i = 0; i < oggetti.length; i++) {
							if (oggetti[i] != null) {
								for (int k = 0; k < Strumenti.size(); k++) {
									if (oggetti[i]
											.equals(Strumenti.get(k).Nome)) {
										float[] valori = glengine
												.GetTouchXY(oggetti[i]);
										
										float yold = Math.abs(Strumenti.get(k).YTouchOld);
										float yDiff = Math.abs(
												Strumenti.get(k).YTouchOld)
												- Math.abs(valori[1]);
										
										Log.i("Aldo", "Aldo movefirst yold = "+yold+" ynew ="+valori[1]+" diff = "+yDiff);
										
										// Retrigger only after the finger has moved more than
										// minstep in x or y since the last stored point. With
										// minstep 48, a move from y 100 to 160 plays again but one
										// to 140 does not. The stored point then jumps to the new
										// one.
										if (Math.abs(Math
												.abs(Strumenti.get(k).XTouchOld)
												- Math.abs(valori[0])) > minstep
												| (Math.abs(Math
														.abs(Strumenti.get(k).YTouchOld)
														- Math.abs(valori[1])) > minstep)) {
											
											

											Strumenti.get(k).XTouchOld = valori[0];
											Strumenti.get(k).YTouchOld = valori[1];
											
											Log.i("Aldo", "Aldo moveafter XTouchOld = "+Strumenti.get(k).XTouchOld);
											

											DistanzaMax = CalcolaDistanza(
													valori[2] / 2, valori[3] / 2,
													valori[2], valori[3]);
											DistanzaTocco = CalcolaDistanza(
													valori[2] / 2, valori[3] / 2,
													valori[0], valori[1]);
            
											if (valori[0] < valori[2]/2) {
												rapporto = -20
														/ (DistanzaMax / DistanzaTocco);
											} else {
												rapporto = 20
														/ (DistanzaMax / DistanzaTocco);
											}

											if (sequencer.GetStatus().equals(
													"Recording")) {
												sequencer.AddNoteON(k,
														rapporto, event.getX(),
														event.getY());
											}

											Strumenti.get(k).Play(rapporto);
											Log.i("Aldo", "Aldo Play move minstep = "+minstep+" actual = "+Math.abs(Math
													.abs(Strumenti.get(k).XTouchOld)
													- Math.abs(valori[0])));

											if (!Strumenti.get(k).TipoStrumento
													.equals("bassdrum")) {
												PlayBacchetta(
														event.getX(i),
														event.getY(i));
											}
										}
									}
								}
							}
						}
					}
				} else if (NumStrumentoInEditing > -1) {

					if (event.getPointerCount() == 2) {
						float NuovaDistanza = funzioni
								.GetSpacingOnMoveEvent(event);

						// Scales from the baseline size by the spacing ratio: baseline 200 and now
						// 300 turn a width of 100 into 150.
						if (Distanza != NuovaDistanza) {
							Strumenti.get(NumStrumentoInEditing)
									.SetWHposDraw(WidthStart * (NuovaDistanza/Distanza),
											HeightStart * (NuovaDistanza/Distanza));
						}

						// New rotation is the rotation at gesture start plus how far the scaled
						// finger angle has turned since then.
						float angolo = funzioni.GetAngleOnMoveEvent(event) * 60f;
						Strumenti.get(NumStrumentoInEditing).RotazioneStrumento = AngoloRotazione
								+ (angolo - AngoloIniziale);
						AngoloParziale = AngoloIniziale + angolo;

					} else {
						// One finger drags: the draw origin follows the finger minus the offset
						// taken at touch-down.
						if (NumStrumentoInEditing > -1) {
							Strumenti.get(NumStrumentoInEditing)
									.SetXYposDraw(event.getX() - Xstart,
											event.getY() - Ystart);
						}
					}
					// Keeps the edit box on the instrument after any change.
					setBoxDimensions(
							Strumenti.get(NumStrumentoInEditing).XposDraw,
							Strumenti.get(NumStrumentoInEditing).YposDraw,
							Strumenti.get(NumStrumentoInEditing).WidthDraw,
							Strumenti.get(NumStrumentoInEditing).HeightDraw);

				}

			}
		} else if ((actionCode == MotionEvent.ACTION_UP)
				| (actionCode == MotionEvent.ACTION_POINTER_UP)) {
			// Lifting one of several fingers ends the selection unless the list is being rebuilt.
			if (actionCode == MotionEvent.ACTION_POINTER_UP) {

				if (!StrumentiInAggiornamento ) {
					NumStrumentoInEditing = -1;
				}
			}
			
			if (ShowMainMenu) {
				// On release the menu reports the item under the finger: Item1 closes the menu and
				// shows the drums, Item4 shares the app with the image in Appdir, and the others
				// open store pages.
				String menuitem = mainMenu.motionevent(event);
				if (menuitem != null) {
					if (menuitem.equals("Item1")) {
						HideMainMenu();
					} 
					else if (menuitem.equals("Item0")){
						OpenADV("https://play.google.com/store/apps/details?id=idteam.app.crazypianofree");
					}
					else if (menuitem.equals("Item2")){
						OpenADV("https://play.google.com/store/apps/details?id=id.team.livewallpaper.batteryfree2016");
					}
					else if (menuitem.equals("Item3")){
						OpenADV("https://play.google.com/store/apps/details?id=com.idteam.lwp.superwallpaperfree");
					}
					else if (menuitem.equals("Item4")){
						funzioni.ShareTheApp("https://play.google.com/store/apps/details?id=com.evlalio.app.mydrumsfree2016", "A great Android app to play drums on your device!",
								"Hi,%ntry this FREE app to play drums on your Android device!%nIt is realistic.%n%n", Appdir,
								"DroidDrums.png", context);
					}
				}
			}

		}

		return true;
	}

	/**
	 * Opens a link with a view intent; NEW_TASK lets it start from a non-activity context.
	 */
	public void OpenADV(String Link) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(Link));
		context.startActivity(intent);

	}


	/**
	 * Closes the chooser and the sequencer and hides the gear icons while the settings bar slides
	 * in.
	 */
	public void ShowMainSettings(){
		HideSettingsIcon();
		HideListaStrumenti();
		HideSequencer();
		MainSettingsBar.startAnimation(animationEntrata);
		MainSettingsBar.setVisibility(VISIBLE);
		SettingVisible = true ;
		
	}
	
	public void HideMainSettings(){
		MainSettingsBar.startAnimation(animationUscita);
		MainSettingsBar.setVisibility(INVISIBLE);
		SettingVisible = false ;
		
	}
	
	public void ShowSettingsIcon(){
		BtnMenuSettings.setVisibility(View.VISIBLE);
		BtnMenuSettings2.setVisibility(View.VISIBLE);
	}
	
	public void HideSettingsIcon(){
		BtnMenuSettings.setVisibility(View.GONE);
		BtnMenuSettings2.setVisibility(View.GONE);
	}

	/**
	 * Enters edit mode on the selected instrument, or on the last one when none is selected,
	 * putting the box around it and its volume on the slider. With no instruments it opens the
	 * instrument list instead.
	 */
	public void ShowProperty() {
		HideSequencer();
		if (Strumenti.size() > 0) {
			HideMainSettings();
			PropertyBar.startAnimation(animationEntrata);
			PropertyBar.setVisibility(VISIBLE);
			PropertyVisible = true;
			IsEditing = true;
			int NumStrumento = Strumenti.size() - 1;

			if (NumStrumentoInEditing > -1) {
				NumStrumento = NumStrumentoInEditing;
			}

			setBoxDimensions(Strumenti.get(NumStrumento).XposDraw,
					Strumenti.get(NumStrumento).YposDraw,
					Strumenti.get(NumStrumento).WidthDraw,
					Strumenti.get(NumStrumento).HeightDraw);
			VolumeStrumento.setProgress(Strumenti.get(NumStrumento).Volume  ); 
			
		} else {
			ShowListaStrumenti(false);
		}
	}

	/**
	 * doback also brings back the settings bar; the back key and deleting the last instrument use
	 * it.
	 */
	public void HideProperty(boolean doback) {
		if (doback) {
			ShowMainSettings();
		} 
		if (IsEditing) {
			PropertyBar.startAnimation(animationUscita);
			PropertyBar.setVisibility(INVISIBLE);
			PropertyVisible = false;
			IsEditing = false;
		} 
			
	}

	/**
	 * Fills the shared grid with the instrument types and gives the confirm button the add image.
	 * Runs only while the grid is hidden unless force is set, so force rebuilds a list already on
	 * screen.
	 */
	public void ShowListaStrumenti(boolean force) {
		if (ChooseInstrumentLayout.getVisibility() == INVISIBLE | force) {

			((MainActivity) context)
			.SetChooseTitle("CHOOSE THE INSTRUMENT TO ADD");
			Choosing = "Strumento";

			strumentiAdapter = new StrumentiAdapter(
					(MainActivity) context, StrumentiDrums) ;
			ArrayStrumenti.setNumColumns(3);
			ArrayStrumenti.setAdapter(strumentiAdapter);

			btnAddsound.setBackgroundResource(R.raw.btadd);

			ChooseInstrumentLayout.setVisibility(VISIBLE);
			ChooseInstrumentLayout.startAnimation(animationEntrata);
		}

	}

	public void ShowListaMusiche(boolean force) {
		Choosing = "Musica";
		((MainActivity) context).ShowListaMusiche();
	}
	
	/**
	 * Does nothing while the grid is open; the rows are rebuilt from GetDrumSets each time, so
	 * newly saved sets appear.
	 */
	public void ShowListaSets() {

		if (ChooseInstrumentLayout.getVisibility() == INVISIBLE) {
			((MainActivity) context)
			.SetChooseTitle("CHOOSE THE DRUM SET TO USE");
			Choosing = "Set";
			ArrayStrumenti.setNumColumns(2); 

			setAdapter = new SetAdapter((MainActivity) context,
					GetDrumSets(), Appdir) ;
			
			
			ArrayStrumenti.setAdapter(setAdapter);


			btnAddsound.setBackgroundResource(R.raw.btapply);

			ChooseInstrumentLayout.setVisibility(VISIBLE);
			ChooseInstrumentLayout.startAnimation(animationEntrata);
		}

	}

	/**
	 * Resets Choosing even when the grid was already hidden, which lets instrument touches play
	 * again.
	 */
	public void HideListaStrumenti() {
		if (ChooseInstrumentLayout.getVisibility() == VISIBLE) {
			ChooseInstrumentLayout.startAnimation(animationUscita);
			ChooseInstrumentLayout.setVisibility(INVISIBLE);
		}
		Choosing = "null";
	}

	public void ShowSequencer() {
		HideMainSettings();
		if (SequencerLayout.getVisibility() == INVISIBLE) {
			SequencerLayout.setVisibility(VISIBLE);
			SequencerLayout.startAnimation(animationEntrata);
			SequencerVisible = true;
		}

	}

	public void HideSequencer() {
		if (SequencerLayout.getVisibility() == VISIBLE) {
			SequencerLayout.startAnimation(animationUscita);
			SequencerLayout.setVisibility(INVISIBLE);
			SequencerVisible =false ;
		}
	}

	public void ShowMusicPlayer() {
		HideMainSettings();
		if (MusicPlayer.getVisibility() == INVISIBLE) {
			MusicPlayer.setVisibility(VISIBLE);
			MusicPlayer.startAnimation(animationEntrata);
			MusicPlayerVisible = true;
		}
	}

	public void HideMusicPlayer() {
		if (MusicPlayer.getVisibility() == VISIBLE) {
			MusicPlayer.startAnimation(animationUscita);
			MusicPlayer.setVisibility(INVISIBLE);
			MusicPlayerVisible =false ;
		}
	}

	/**
	 * Unlike the other lists this shows the grid without checking its visibility, replacing
	 * whatever list is there.
	 */
	public void ShowListaSuoni(String strumento) {
		ChooseInstrumentLayout.setVisibility(VISIBLE);
		ChooseInstrumentLayout.startAnimation(animationEntrata);

		btnAddsound.setBackgroundResource(R.raw.btapply);

		suoniAdapter = new SuoniAdapter((MainActivity) context,
				SuoniPerStrumento(strumento)) ;
		ArrayStrumenti.setNumColumns(3);
		ArrayStrumenti.setAdapter(suoniAdapter);
		Choosing = "Suono";

	}

	/**
	 * Sends touches and frames to the menu with item 1 preselected; the gear icons become visible
	 * but the first stays transparent.
	 */
	public void ShowMainMenu() {
		ShowSettingsIcon();
		HideMainSettings() ;
		
		BtnMenuSettings.setAlpha(0);

		if (piena){((MainActivity) context).HideBanner();}
		mainMenu.SetTouchable(true);
		mainMenu.SetItem(1);
		ShowMainMenu = true;
	}

	/**
	 * In the free version an interstitial shows if one is ready, then the banner.
	 */
	public void HideMainMenu() {
		BtnMenuSettings.setAlpha(255);
		if (!piena) {
			if(AdBuddiz.isReadyToShowAd((MainActivity)context))	AdBuddiz.showAd((MainActivity)context);
		}
		if (!piena) {
			((MainActivity) context).ShowBanner();
		}
		mainMenu.SetTouchable(false);
		ShowMainMenu = false;
	}

	/**
	 * Applies the picked sound to the selected instrument and closes the chooser.
	 */
	public void CambiaSuono(String suono) {
		if (NumStrumentoInEditing > -1) {
			Strumenti.get(NumStrumentoInEditing).SetSound(suono);
		}
		HideListaStrumenti() ;
	}

	/**
	 * Moves the selected instrument to the end of the list, where onDrawFrame draws it last, and
	 * keeps it selected. With four instruments and index 1 selected, it becomes index 3. Nothing
	 * happens if it is already last.
	 */
	public synchronized void SpostaStrumentoCorrenteAlTop() {
		if (NumStrumentoInEditing > -1) {
			if (NumStrumentoInEditing < (Strumenti.size()-1) ) {
				StrumentiInAggiornamento = true ;
				Strumento toMove = Strumenti.get(NumStrumentoInEditing);
				Strumenti.remove(NumStrumentoInEditing);
				Strumenti.add(toMove);
				StrumentoDaSpostareSu = true;

				StrumentiInAggiornamento = false ;
				NumStrumentoInEditing = Strumenti.size() - 1; 
			}
		}
	}
	
	/**
	 * Moves the selected instrument to the front of the list, drawn first, and keeps it selected
	 * at index 0.
	 */
	public synchronized void SpostaStrumentoCorrenteAlBottom() {
		if (NumStrumentoInEditing > 0) {
			
				StrumentiInAggiornamento = true ;
				Strumento toMove = Strumenti.get(NumStrumentoInEditing);
				Strumenti.remove(NumStrumentoInEditing);
				Strumenti.addFirst(toMove);
				StrumentoDaSpostareGiu = true;

				StrumentiInAggiornamento = false ;
				NumStrumentoInEditing = 0; 
			}
		
	}

	/**
	 * Sequencer controls; click plays the UI click first. AddNoteON stores notes by their index
	 * into Strumenti, and playback is handed this same list.
	 */
	public void StartSequencer(boolean click) {
		if (click){suoni.Playsound("click", 1.0f);}
		sequencer.StartPlaying(Strumenti);
	}

	public void PauseSequencer(boolean click) {
		if (click){suoni.Playsound("click", 1.0f);}
		sequencer.PausePlaying();
	}

	public void StopSequencer(boolean click) {
		if (click){suoni.Playsound("click", 1.0f);}
		sequencer.StopPlaying();
	}

	public void StopRecording(boolean click) {
		if (click){suoni.Playsound("click", 1.0f);}
		sequencer.StopRecording();
	}

	public void StartRecording(boolean click) {
		if (click){suoni.Playsound("click", 1.0f);}
		sequencer.StartRecording();
	}

	public void SetLoop(boolean looped) {
		sequencer.loop = looped;
	}

	/**
	 * Prepares a new instrument from row Indice of StrumentiDrums but leaves adding it to the next
	 * frame. Its id is a random number below 100000. Once onSurfaceChanged has run, Larghezza /
	 * ratiox is 800, so Xpos is 300; with Altezza 720 and ratiox 1.6, Ypos is 720 / 1.6 / 2 - 100
	 * = 125.
	 */
	public void AddInstrument(int Indice) {

		HideListaStrumenti();
		strumento = new Strumento();
		strumento.IndiceStrumento = String
				.valueOf((int) (Math.random() * 100000));
		strumento.TipoStrumento = StrumentiDrums[Indice][1];
		strumento.Animazione = StrumentiDrums[Indice][2];
		strumento.Xpos = Larghezza / ratiox / 2 - 100;
		strumento.Ypos = Altezza / ratiox / 2 - 100;
		strumento.Suono = StrumentiDrums[Indice][3];

		((MainActivity) context).SetChooseTitle("CHOOSE THE SOUND TO USE");
		StrumentoDaAggiungere = true;
	}

	/**
	 * LOAD opens the set chooser; SAVE asks for a name in the full version and shows the upgrade
	 * dialog otherwise. Releasing the back key cancels.
	 */
	public void LoadSaveSet() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Choose");
		builder.setMessage("Load or save the current drum set.");
		builder.setPositiveButton("LOAD",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ShowListaSets();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("SAVE",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (piena){
						SaveStringListToFileOnSDCARD(context,
								GetCurrentDrumSetStringList(), "txt",
								"Save the current Drum Set",
								"Choose the file name", Appdir);
						} else {
							NoSaveGetFullVersion() ;
							}

						dialog.dismiss();
					}
				});
		builder.setNeutralButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)
						&& !event.isCanceled()) {
					dialog.cancel();
					return true;
				}
				return false;
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Upgrade prompt: one button opens the full version's store page, the other just closes.
	 */
	public void NoSaveGetFullVersion() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Free and limited version");
		builder.setMessage("Sorry,  you can save only in the FULL version.");
		builder.setNeutralButton("GET FULL VERSION",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						OpenADV("https://play.google.com/store/apps/details?id=com.evlalio.app.mydrums");
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)
						&& !event.isCanceled()) {
					dialog.cancel();
					return true;
				}
				return false;
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Asks for a file name. On Save with a non-empty name and lines, the set is written to Dir
	 * with that extension and the next frame takes a 256 x 256 screenshot under the same name.
	 */
	public String SaveStringListToFileOnSDCARD(Context context,
			String[] stringhe, String estensione, String title,
			String Message, String directory) {

		final String[] linee = stringhe;
		final String Estensione = estensione;
		final String Dir = directory;

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(Message);

		// Set an EditText view to get user input
		final EditText input = new EditText(context);
		alert.setView(input);

		alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				FileName = input.getText().toString();

				if (FileName != null
						&& FileName.length() > 0 & linee.length > 0) {

					funzioni.SaveStringArrayToTXTOnSD(linee, FileName, Dir,
							Estensione);

					RequestScreenshot = true;

				}
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();

		return input.getText().toString();
	}

	/**
	 * Acts only in edit mode. Removes the selected instrument and selects the new last one; once
	 * the list is empty it leaves edit mode and returns to the settings bar.
	 */
	public synchronized void RemoveCurrentInstrument() {

		if (IsEditing) {
			
			Strumenti.remove(NumStrumentoInEditing);
			if (Strumenti.size() > 0) {
				NumStrumentoInEditing = Strumenti.size() - 1;
				setBoxDimensions(Strumenti.get(NumStrumentoInEditing).XposDraw,
					Strumenti.get(NumStrumentoInEditing).YposDraw,
					Strumenti.get(NumStrumentoInEditing).WidthDraw,
					Strumenti.get(NumStrumentoInEditing).HeightDraw) ;
			} else {
				NumStrumentoInEditing = -1;
				HideProperty(true) ;
			}
		}
	}

	/**
	 * Confirmation dialog: YES removes the selected instrument, NO or back closes it.
	 */
	public void DeleteCurrentInstrument() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Confirm");
		builder.setMessage("Are you sure To Delete the current Instrument?");
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RemoveCurrentInstrument();

						dialog.cancel();
					}
				});
		builder.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)
						&& !event.isCanceled()) {
					dialog.cancel();
					return true;
				}
				return false;
			}
		});
		builder.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Returns true when the press closed the property bar or the settings bar, false to let the
	 * caller handle it.
	 */
	public boolean OnBackPressed() {
		if (PropertyVisible) {
			HideProperty(true);
			return true;
		} else if (SettingVisible) {
			ShowSettingsIcon();
			HideMainSettings();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs on the render thread under this object's lock. Pending UI requests are applied first: a
	 * new instrument is initialised and selected, a requested set is loaded, and reordered
	 * instruments get their image reloaded. It then draws the background, instruments, a requested
	 * screenshot and the edit box, or the start menu, and then the two sticks.
	 */
	public synchronized void onDrawFrame(GL10 gl) {

		gl.glClear(gl.GL_COLOR_BUFFER_BIT | gl.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();

		gl.glClearColor(0f, 0f, 0f, 1.0f);

		

		glengine.ClearImagesVisibility();

		// Adding here, not in AddInstrument, keeps the list change and Inizializza on the render
		// thread between frames.
		if (StrumentoDaAggiungere) {
			Strumenti.add(strumento);
			Strumenti.get(Strumenti.size() - 1).Inizializza(glengine, ratiox,
					suoni);
			StrumentoDaAggiungere = false;
			NumStrumentoInEditing = Strumenti.size() - 1;
			setBoxDimensions(Strumenti.get(NumStrumentoInEditing).XposDraw,
					Strumenti.get(NumStrumentoInEditing).YposDraw,
					Strumenti.get(NumStrumentoInEditing).WidthDraw,
					Strumenti.get(NumStrumentoInEditing).HeightDraw);
			// Half a second later the sound list for the new instrument opens on the UI thread,
			// marked as that instrument's list.
			mHandler.postDelayed(ShowListaSuoni, 500);
		}

		if (RequestDrumSetUpdate) {

			// CaricaStrumenti takes the same lock, which this thread already holds.
			CaricaStrumenti(DrumSetToLoad);
			mHandler.postDelayed(HideList, 100);

		}

		// The render thread waits the same way while the instrument list is being rebuilt or
		// reordered. The reordering happens on the UI thread, under the lock this frame holds.
		while (StrumentiInAggiornamento) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (StrumentoDaSpostareSu) {
			Strumenti.get(Strumenti.size() - 1).ReloadImage(glengine, false);
			StrumentoDaSpostareSu = false;

		}

		if (StrumentoDaSpostareGiu) {
			Strumenti.get(0).ReloadImage(glengine, true);
			StrumentoDaSpostareGiu = false;

		}

		// Set only after pending adds, loads and reorders are applied. dumpEvent waits on the lock
		// for those.
		IsDrawing = true;

		if (!ShowMainMenu) {
			
			glengine.Animate("Sfondo", true, Larghezza,
					Altezza, 0, 0, 0, false, false,1,true);
			for (int k = 0; k < Strumenti.size(); k++) {

				Strumenti.get(k).Disegna(glengine);

			}

			// Taken after the instruments and before the edit box are drawn.
			if (RequestScreenshot) {
				funzioni.ScreenShot(gl, Larghezza, Altezza, 256, 256,
						Appdir, FileName);
				RequestScreenshot = false;
			}
			if (IsEditing) {
				glengine.Animate("Box", true, BoxW, BoxH, 0, BoxX, BoxY, false,
						false,1,true);
				
			}
		} else {
			mainMenu.Draw();
		}
		
		// Both sticks are drawn in either mode, after the drums or the menu.
		for (int k = 0; k < 2; k++) {
			Bacchette.get(k).Disegna(glengine);
		}

		// Queues one position update at a time; the runnable clears StoCambiandoIlTesto.
		if (PlayingMusic && !StoCambiandoIlTesto) {
			StoCambiandoIlTesto = true;
			mHandler.postDelayed(SetTextMusicPosition, 500);
		}

		IsDrawing = false;
	}

	/**
	 * Posted after a new instrument is added; the flag makes back from this list remove that
	 * instrument.
	 */
	private Runnable ShowListaSuoni = new Runnable() {

		@Override
		public void run() {
			SuonoDelNuovoStrumento = true;
			ShowListaSuoni(strumento.TipoStrumento);
		}
	};
	private Runnable HideList = new Runnable() {

		@Override
		public void run() {
			HideListaStrumenti()  ;
		}
	};
	
	/**
	 * Shows the position as per mille of the length: 45000 of 180000 ms gives 250. With a length
	 * of 0 and a position of 0, 0 / 0 is NaN and the int cast gives 0.
	 */
	private Runnable SetTextMusicPosition = new Runnable() {
		
		@Override
		public void run() {
			if (MusicLenghtMillisec >= 0) {
			actualmusicposition =  suoni.GetMusicPositionMillisec() ;
			int perc = (int)((actualmusicposition/(float)MusicLenghtMillisec)*1000);
			SeekBarMusic.setProgress(perc) ;
			((MainActivity) context).SetTextMusicPosition(funzioni.MillisecToTime(actualmusicposition)+" / "+funzioni.MillisecToTime(MusicLenghtMillisec));
			StoCambiandoIlTesto = false;
			}
		}
	};

	/**
	 * Gets the preferences, initialises the GL engine with the current size and creates the sound
	 * factory once, then reads the stored set name and Source. A stored name from either listed
	 * group is replaced by medium.txt and written back.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i("Aldo", "Aldo surface created");
		if (gl != null) {
			mPrefs = context.getSharedPreferences(
		    			SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		    	    mPrefsEditor = mPrefs.edit();
		    	    
			if (glengine == null) {
				glengine = new GLEngine();
			}
			glengine.Init(gl, context,Altezza,Larghezza);

			if (suoni == null) {
				suoni = new audiofactory(context);
			}
			
			Source = mPrefs.getString("SetSource", "Default");
			DrumSetToLoad = mPrefs.getString("SetFileName", "medium.txt");
			
			
			if (DrumSetToLoad.equals("Drums Set 1.txt") || DrumSetToLoad.equals("Drums Set 2.txt")
					|| DrumSetToLoad.equals("Drums Set 3.txt") || DrumSetToLoad.equals("Drums Set 4.txt")) {
				DrumSetToLoad="medium.txt" ;
				mPrefsEditor.putString("SetFileName", "medium.txt");
			     mPrefsEditor.commit();
			}
			
			if (DrumSetToLoad.equals("Drums Set Basic.txt") || DrumSetToLoad.equals("Drums Set Medium.txt")
					|| DrumSetToLoad.equals("Drums Set Advanced.txt") || DrumSetToLoad.equals("Drums Set 4.txt")) {
				DrumSetToLoad="medium.txt" ;
				mPrefsEditor.putString("SetFileName", "medium.txt");
			     mPrefsEditor.commit();
			}
		}
	}

	/**
	 * Recomputes the area, ratios and minstep, sets up the projection and blending, loads the
	 * background and box textures and a drum set, then builds the two sticks, the start menu and,
	 * once, the sequencer. An area of 1280 x 720 with no margin gives ratiox 1.6, ratioy 1.5 and
	 * minstep 48. GraficaCaricata stays false until all this is done.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.i("Aldo", "Aldo surface changed");
		
		GraficaCaricata = false ;
		
		Rect rect = ((MainActivity) context).getActiveAreaDimensions();
		Point pointmargin = ((MainActivity) context).getMargins();

		// Height leaves out the top margin; width is the full right edge.
		Altezza = rect.bottom-pointmargin.y;
		Larghezza = rect.right;
		ratiox = Larghezza / 800f;
		ratioy = Altezza / 480f;
		
		minstep = Altezza/15 ;

		glengine.Init(gl, context,Altezza,Larghezza);
		glengine.SetMargins(pointmargin.y, pointmargin.x);

		SetMargins(pointmargin.y, pointmargin.x);

		gl.glViewport(0, 0, Larghezza, Altezza);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// 45 degree field of view with the GL area's aspect ratio.
		GLU.gluPerspective(gl, 45.0f, (float) Larghezza / Altezza,
				-1, 20);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_LINEAR);

		gl.glDisable(GL10.GL_MULTISAMPLE);

		// These names match the ones onDrawFrame animates for the background and the edit box.
		glengine.loadGLTextures2("Sfondo", null, "sfondodrums", false,
				false, false);
		glengine.loadGLTextures2("Box", null, "box", false, false, false);

		// Userset.txt, written by onPause, takes precedence. Otherwise the stored set name is
		// loaded with its stored Source if that file exists on external storage, else basic.txt
		// with Source "Default".
		if (funzioni.CheckIfFileExistFullPath(Environment
				.getExternalStorageDirectory() + "/" + Appdir + "/Userset.txt")) {
			Source = "User";
			CaricaStrumenti("Userset.txt");
		} else {
			if (funzioni.CheckIfFileExistFullPath(Environment
					.getExternalStorageDirectory() + "/" + Appdir + "/"
					+ DrumSetToLoad)) {
				CaricaStrumenti(DrumSetToLoad);
			} else {
				Source = "Default";
				CaricaStrumenti("basic.txt");
			}
		}

		// Sticks named "0" and "1"; PlayBacchetta and onDrawFrame use indexes 0 and 1.
		for (int k = 0; k < 2; k++) {
			Bacchette.add(new DrumStick(glengine, ratiox, String.valueOf(k),
					Larghezza, Altezza));
		}

		

		mainMenu = new MainMenu(glengine, "blackbg", MenuItems, Larghezza,
				Altezza);
		mainMenu.SetItem(1);

		// The sequencer is kept across surface changes.
		if (sequencer == null) {
			sequencer = new Sequencer(context, suoni);
		}
		
		// Copies the app icon into Appdir as DroidDrums.png, used by the share item, if it is not
		// there yet.
		if (!funzioni.CheckIfFileExistFullPath(Environment
				.getExternalStorageDirectory() + "/" + Appdir + "/"
				+ "DroidDrums.png")) funzioni.CopyFileFromAssetToSD("icon.png", "DroidDrums.png", Appdir, context);
		
		GraficaCaricata = true ;

	}

	/**
	 * Pauses the music and writes the current set as Userset.txt, which onSurfaceChanged loads
	 * first next time.
	 */
	public void onPause() {
		Log.i("Aldo", "Aldo surface paused");
		if (PlayingMusic) PauseMusic();
		funzioni.SaveStringArrayToTXTOnSD(
				GetCurrentDrumSetStringList(), "Userset", Appdir, "txt");
	}
}
