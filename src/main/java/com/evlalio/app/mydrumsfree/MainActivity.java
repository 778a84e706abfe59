/*
 * Runs the drum screen: a GLSurfaceView rendered by a Surface, with touches, the volume bar and
 * the sequencer buttons all handed to that one Surface. The public methods below let Surface show
 * banners, set texts and open the music list or the audio picker, and they pass choices back to
 * it. surface is created in onCreate and every listener and method afterwards reads it, so none
 * may run before onCreate.
 */
package com.evlalio.app.mydrumsfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

/**
 * La schermata della batteria: il GLSurfaceView con Surface come renderer e i pannelli sopra.
 */
public class MainActivity extends Activity {

	/**
	 * Request code for the audio picker; onActivityResult acts only on results carrying it.
	 */
	static final int SCEGLI_BRANO = 1;

	GLSurfaceView glView;
	Surface surface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		glView = (GLSurfaceView) findViewById(R.id.glsurface);
		surface = new Surface(this);
		// setRenderer may be called only once per GLSurfaceView, so this Surface serves the view
		// for the activity's whole life.
		glView.setRenderer(surface);
		glView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Whatever dumpEvent returns decides whether the touch counts as consumed.
				return surface.dumpEvent(event);
			}
		});
		((SeekBar) findViewById(R.id.VolumeBar)).setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only changes made by the user reach the instrument volume; progress set from
				// code does not feed back into CambiaVolumeStrumento.
				if (fromUser) {
					surface.CambiaVolumeStrumento(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		OnClickListener sequencer = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.btnRecord) {
					surface.StartRecording(true);
				} else if (id == R.id.btnStopRecord) {
					surface.StopRecording(true);
				} else if (id == R.id.btnPlaySequencer) {
					surface.StartSequencer(true);
				} else if (id == R.id.btnPauseSequencer) {
					surface.PauseSequencer(true);
				} else if (id == R.id.btnStopSequencer) {
					surface.StopSequencer(true);
				} else {
					// Only btnLoop reaches this branch, since the loop below registers no other
					// id; its selected state is the loop flag, toggled on each click and passed to
					// SetLoop.
					v.setSelected(!v.isSelected());
					surface.SetLoop(v.isSelected());
				}
			}
		};
		for (int id : new int[] { R.id.btnRecord, R.id.btnStopRecord, R.id.btnPlaySequencer,
				R.id.btnPauseSequencer, R.id.btnStopSequencer, R.id.btnLoop }) {
			findViewById(id).setOnClickListener(sequencer);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Surface is told first, while the GL view is still running, and then the GL thread is
		// paused.
		surface.onPause();
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}

	@Override
	public void onBackPressed() {
		// Surface answers true when it used the key itself, for instance to leave editing; only
		// otherwise does back act as usual.
		if (!surface.OnBackPressed()) {
			super.onBackPressed();
		}
	}

	/** L'area del GLSurfaceView nella finestra. */
	public Rect getActiveAreaDimensions() {
		// In window coordinates: a view at (0, 24) sized 800 x 456 gives Rect(0, 24, 800, 480).
		Point margini = getMargins();
		return new Rect(margini.x, margini.y, margini.x + glView.getWidth(), margini.y + glView.getHeight());
	}

	/** Lo scostamento a sinistra (x) e in alto (y) del GLSurfaceView nella finestra. */
	public Point getMargins() {
		int[] posizione = new int[2];
		glView.getLocationInWindow(posizione);
		return new Point(posizione[0], posizione[1]);
	}

	public void ShowBanner() {
		findViewById(R.id.banner).setVisibility(View.VISIBLE);
	}

	public void HideBanner() {
		findViewById(R.id.banner).setVisibility(View.GONE);
	}

	public void ShowBanner2() {
		findViewById(R.id.banner2).setVisibility(View.VISIBLE);
	}

	public void HideBanner2() {
		findViewById(R.id.banner2).setVisibility(View.GONE);
	}

	public void SetChooseTitle(String titolo) {
		((TextView) findViewById(R.id.txtChooseTitle)).setText(titolo);
	}

	public void AddNewInstrument(int indice) {
		surface.AddInstrument(indice);
	}

	public void ChangeSound(String suono) {
		surface.CambiaSuono(suono);
	}

	public void CaricaStrumenti(String file, String source) {
		surface.CaricaNuoviStrumenti(file, source);
	}

	public void ShowListaMusiche() {
		String[] titoli = new String[surface.Musiche.length];
		for (int k = 0; k < titoli.length; k++) {
			// Column 0 of each Musiche row is the title shown; the chosen index picks the same
			// row, whose column 1 goes to Playsound2.
			titoli[k] = surface.Musiche[k][0];
		}
		new AlertDialog.Builder(this).setTitle("Choose the music")
				.setItems(titoli, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						surface.Playsound2(surface.Musiche[which][1], 1.0f);
					}
				}).show();
	}

	public void selectAudioTrack() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		startActivityForResult(intent, SCEGLI_BRANO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker gives RESULT_CANCELED and may give null data, so both are checked
		// before the URI is read.
		if (requestCode == SCEGLI_BRANO && resultCode == RESULT_OK && data != null) {
			surface.Playsound2Mp3(data.getData().toString(), 1.0f);
		}
	}

	public void SetTextMusicPosition(String testo) {
		((TextView) findViewById(R.id.txtMusicPosition)).setText(testo);
	}
}
