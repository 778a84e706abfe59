/*
 * Keeps short sounds in a SoundPool, each loaded once and keyed by its res/raw name, and one
 * MediaPlayer for music, replaced through Prepara. PlayMusic, PauseMusic and seektoMusic need a
 * PrepareMusic call first.
 */
package com.idteam.motore;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import java.util.HashMap;

/**
 * Effetti sonori (SoundPool) e musica (MediaPlayer), presi per nome da res/raw.
 */
public class audiofactory {

	Context context;
	/**
	 * Up to 16 sounds at once.
	 */
	public SoundPool soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
	public HashMap<String, Integer> Suoni = new HashMap<String, Integer>();
	MediaPlayer musica;

	public audiofactory(Context context) {
		this.context = context;
	}

	int Risorsa(String nome) {
		return context.getResources().getIdentifier(nome, "raw", context.getPackageName());
	}

	/** Carica il suono una volta sola. */
	public void ADDSoundFX(String nome) {
		if (!Suoni.containsKey(nome)) {
			// load returns an id at once; a name already present is not loaded again.
			Suoni.put(nome, soundPool.load(context, Risorsa(nome), 1));
		}
	}

	public void Playsound(String nome, float volume) {
		Playsound(nome, volume, 0);
	}

	/** rapporto va da -20 (tutto a sinistra) a 0 (al centro) a +20 (tutto a destra). */
	public void Playsound(String nome, float volume, float rapporto) {
		// With rapporto 10: left = volume * 0.5, right = volume * min(1, 1.5) = volume; at 0 both
		// equal volume.
		float sinistra = volume * Math.min(1, 1 - rapporto / 20);
		float destra = volume * Math.min(1, 1 + rapporto / 20);
		// Precondition: the name was passed to ADDSoundFX before.
		soundPool.play(Suoni.get(nome), sinistra, destra, 1, 0, 1f);
	}

	public void ClearAllSoundFX() {
		for (int id : Suoni.values()) {
			soundPool.unload(id);
		}
		Suoni.clear();
	}

	void Prepara(MediaPlayer player) {
		// The old player is released before being replaced.
		StopMusic();
		musica = player;
	}

	public void PrepareMusic(String nome) {
		Prepara(MediaPlayer.create(context, Risorsa(nome)));
	}

	public void PrepareMusicMp3(Activity activity, String uri) {
		Prepara(MediaPlayer.create(activity, Uri.parse(uri)));
	}

	/** Parte, o riprende, e risponde la durata in millisecondi. */
	public int PlayMusic(float volume, boolean loop) {
		musica.setVolume(volume, volume);
		musica.setLooping(loop);
		musica.start();
		return musica.getDuration();
	}

	public void PauseMusic() {
		musica.pause();
	}

	public void StopMusic() {
		if (musica != null) {
			musica.release();
			musica = null;
		}
	}

	public void seektoMusic(int millisec) {
		musica.seekTo(millisec);
	}

	public int GetMusicPositionMillisec() {
		// 0 when no music is prepared or after StopMusic.
		return musica == null ? 0 : musica.getCurrentPosition();
	}
}
