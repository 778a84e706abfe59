package com.evlalio.app.mydrumsfree;

import android.os.SystemClock;

import com.idteam.motore.GLEngine;
import com.idteam.motore.audiofactory;

/**
 * Uno strumento della batteria. Xpos, Ypos, Width e Height sono nello spazio di progetto
 * 800 x 480; i valori ...Draw sono in pixel (per ratio). L'immagine e' TipoStrumento, registrata
 * in GLEngine come Nome.
 */
class Strumento {

	static final long DURATA_ANIMAZIONE = 300;

	String IndiceStrumento, Suono, Animazione = "Zoom", TipoStrumento, Nome = "";
	float Xpos, Ypos, Width = 200, Height = 200, RotazioneStrumento;
	float XposDraw, YposDraw, WidthDraw, HeightDraw, XTouchOld, YTouchOld;
	int Volume = 100;
	boolean Enabled = true;

	float ratio;
	audiofactory suoni;
	long InizioAnimazione = -DURATA_ANIMAZIONE;
	float Verso = 1;

	void Inizializza(GLEngine glengine, float ratio, audiofactory suoni) {
		this.ratio = ratio;
		this.suoni = suoni;
		Nome = "Strumento" + IndiceStrumento;
		ReloadImage(glengine, false);
		SetXYposDraw(Xpos * ratio, Ypos * ratio);
		SetWHposDraw(Width * ratio, Height * ratio);
		suoni.ADDSoundFX(Suono);
	}

	void Play() {
		Play(0);
	}

	/** rapporto: da -20 (a sinistra) a +20 (a destra); il segno da' anche il verso di Osc. */
	void Play(float rapporto) {
		suoni.Playsound(Suono, Volume / 100f, rapporto);
		Verso = rapporto < 0 ? -1 : 1;
		InizioAnimazione = SystemClock.uptimeMillis();
	}

	void SetSound(String suono) {
		Suono = suono;
		suoni.ADDSoundFX(suono);
	}

	String[] ToStringArray() {
		return new String[] { "[" + IndiceStrumento + "]", "TipoStrumento=" + TipoStrumento,
				"Animazione=" + Animazione, "Suono=" + Suono, "Xpos=" + Xpos, "Ypos=" + Ypos,
				"Width=" + Width, "Height=" + Height, "Volume=" + Volume, "Enabled=" + Enabled,
				"RotazioneStrumento=" + RotazioneStrumento };
	}

	void SetWHposDraw(float w, float h) {
		WidthDraw = w;
		HeightDraw = h;
		Width = w / ratio;
		Height = h / ratio;
	}

	void SetXYposDraw(float x, float y) {
		XposDraw = x;
		YposDraw = y;
		Xpos = x / ratio;
		Ypos = y / ratio;
	}

	/** In cima all'ordine di GLEngine (false) o in fondo (true). */
	void ReloadImage(GLEngine glengine, boolean inFondo) {
		glengine.loadGLTextures2(Nome, null, TipoStrumento, true, inFondo, true);
	}

	/** Disegna lo strumento e, per DURATA_ANIMAZIONE dopo Play, la sua Animazione. */
	void Disegna(GLEngine glengine) {
		if (!Enabled) {
			return;
		}
		float t = (SystemClock.uptimeMillis() - InizioAnimazione) / (float) DURATA_ANIMAZIONE;
		float rotazione = RotazioneStrumento, y = YposDraw, zoom = 1;
		if (t < 1) {
			float onda = (float) Math.sin(Math.PI * t);
			if (Animazione.equals("Osc")) {
				rotazione += Verso * 15 * onda;
			} else if (Animazione.equals("Jmp")) {
				y -= HeightDraw * 0.1f * onda;
			} else if (Animazione.equals("Zoom")) {
				zoom += 0.1f * onda;
			}
		}
		glengine.Animate(Nome, true, WidthDraw * zoom, HeightDraw * zoom, rotazione,
				XposDraw - WidthDraw * (zoom - 1) / 2, y - HeightDraw * (zoom - 1) / 2, false, false, 1, true);
	}
}
