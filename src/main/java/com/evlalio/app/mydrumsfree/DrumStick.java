package com.evlalio.app.mydrumsfree;

import android.os.SystemClock;

import com.idteam.motore.GLEngine;

/**
 * Una bacchetta: dopo Colpisci e' disegnata per DURATA ms con la punta dove ha colpito, entrando
 * dal lato dello schermo piu' vicino.
 */
class DrumStick {

	static final long DURATA = 150;

	String Nome;
	float Lunghezza, Spessore, X, Y;
	int Larghezza;
	long Colpo = -DURATA;

	DrumStick(GLEngine glengine, float ratio, String name, int w, int h) {
		Nome = "Bacchetta" + name;
		Lunghezza = 160 * ratio;
		Spessore = 20 * ratio;
		Larghezza = w;
		glengine.loadGLTextures2(Nome, null, "bacchetta", false, false, false);
	}

	void Colpisci(float x, float y) {
		X = x;
		Y = y;
		Colpo = SystemClock.uptimeMillis();
	}

	void Disegna(GLEngine glengine) {
		boolean daSinistra = X < Larghezza / 2;
		glengine.Animate(Nome, SystemClock.uptimeMillis() - Colpo < DURATA, Lunghezza, Spessore,
				daSinistra ? 20 : -20, daSinistra ? X - Lunghezza : X, Y - Spessore / 2, !daSinistra,
				false, 1, true);
	}
}
