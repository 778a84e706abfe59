/*
 * Records hits as {ms since recording began, instrument index, ratio} and replays them with Suona,
 * which runs on the main looper, plays every note already due and reposts itself for the next.
 * Partenza is the uptime where offset 0 falls; PausePlaying keeps the offset reached in Trascorso
 * so StartPlaying can move Partenza back by it, and StopPlaying clears it and Prossima.
 */
package com.evlalio.app.mydrumsfree;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.idteam.motore.audiofactory;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Registra i colpi (strumento, rapporto, tempo dall'inizio della registrazione) e li risuona agli
 * stessi tempi con gli strumenti della lista data, attraverso un Handler.
 */
class Sequencer {

	public boolean loop = false;

	String Stato = "Stopped";
	ArrayList<float[]> Note = new ArrayList<float[]>();
	long InizioRegistrazione, Durata = 1, Partenza, Trascorso;
	int Prossima;
	LinkedList<Strumento> strumenti;
	Handler handler;

	/** Gli strumenti suonano da se': suoni non serve qui. */
	Sequencer(Context context, audiofactory suoni) {
		handler = new Handler(context.getMainLooper());
	}

	/** "Recording", "Playing", "Paused" o "Stopped". */
	String GetStatus() {
		return Stato;
	}

	void AddNoteON(int k, float rapporto, float x, float y) {
		// Appended in time order, which the forward scan in Suona relies on; x and y are not
		// stored.
		Note.add(new float[] { SystemClock.uptimeMillis() - InizioRegistrazione, k, rapporto });
	}

	void StartRecording() {
		StopPlaying();
		Note.clear();
		InizioRegistrazione = SystemClock.uptimeMillis();
		Stato = "Recording";
	}

	void StopRecording() {
		if (Stato.equals("Recording")) {
			// At least 1 ms, so each loop pass moves Partenza forward.
			Durata = Math.max(1, SystemClock.uptimeMillis() - InizioRegistrazione);
			Stato = "Stopped";
		}
	}

	/** Suona dall'inizio, o da dove PausePlaying si e' fermato. */
	void StartPlaying(LinkedList<Strumento> strumenti) {
		handler.removeCallbacks(Suona);
		this.strumenti = strumenti;
		// Paused at offset 200 and restarted at uptime 5000 gives Partenza 4800, so a note at 400
		// falls at 5200.
		Partenza = SystemClock.uptimeMillis() - Trascorso;
		Stato = "Playing";
		handler.post(Suona);
	}

	void PausePlaying() {
		if (Stato.equals("Playing")) {
			handler.removeCallbacks(Suona);
			Trascorso = SystemClock.uptimeMillis() - Partenza;
			Stato = "Paused";
		}
	}

	void StopPlaying() {
		handler.removeCallbacks(Suona);
		Trascorso = 0;
		Prossima = 0;
		Stato = "Stopped";
	}

	Runnable Suona = new Runnable() {

		@Override
		public void run() {
			long ora = SystemClock.uptimeMillis() - Partenza;
			// Wraps only after every note of the pass has played and the recorded length has
			// elapsed.
			if (loop && Prossima == Note.size() && ora >= Durata) {
				Partenza += Durata;
				ora -= Durata;
				Prossima = 0;
			}
			while (Prossima < Note.size() && Note.get(Prossima)[0] <= ora) {
				float[] nota = Note.get(Prossima++);
				// Notes whose instrument index is past the current list are skipped.
				if (nota[1] < strumenti.size()) {
					strumenti.get((int) nota[1]).Play(nota[2]);
				}
			}
			if (Prossima < Note.size()) {
				handler.postAtTime(this, Partenza + (long) Note.get(Prossima)[0]);
			} else if (loop) {
				handler.postAtTime(this, Partenza + Durata);
			} else {
				StopPlaying();
			}
		}
	};
}
