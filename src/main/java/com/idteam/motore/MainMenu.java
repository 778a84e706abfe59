package com.idteam.motore;

import android.view.MotionEvent;

/**
 * Menu principale disegnato con GLEngine: lo sfondo e, in colonna, un'immagine per voce
 * (colonna 0 di voci), registrata come "ItemN". La voce corrente e' disegnata piena, le altre
 * trasparenti a meta'.
 */
public class MainMenu {

	GLEngine glengine;
	String sfondo;
	String[][] voci;
	int Larghezza, Altezza;
	int corrente = 0;
	boolean toccabile = true;

	public MainMenu(GLEngine glengine, String sfondo, String[][] voci, int larghezza, int altezza) {
		this.glengine = glengine;
		this.sfondo = sfondo;
		this.voci = voci;
		Larghezza = larghezza;
		Altezza = altezza;
		glengine.loadGLTextures2(sfondo, null, sfondo, false, false, false);
		for (int k = 0; k < voci.length; k++) {
			glengine.loadGLTextures2("Item" + k, null, voci[k][0], true, false, false);
		}
	}

	public void SetItem(int item) {
		corrente = item;
	}

	public void SetTouchable(boolean toccabile) {
		this.toccabile = toccabile;
	}

	public void Draw() {
		glengine.Animate(sfondo, true, Larghezza, Altezza, 0, 0, 0, false, false, 1, true);
		float h = Altezza / (voci.length + 1f);
		for (int k = 0; k < voci.length; k++) {
			glengine.Animate("Item" + k, true, Larghezza / 2f, h * 0.8f, 0, Larghezza / 4f,
					h / 2 + k * h, false, false, k == corrente ? 1 : 0.5f, true);
		}
	}

	/**
	 * La voce sotto il dito diventa la corrente; quando il dito si alza su una voce risponde
	 * "ItemN", altrimenti null.
	 */
	public String motionevent(MotionEvent event) {
		if (!toccabile) {
			return null;
		}
		int azione = event.getActionMasked();
		String voce = azione == MotionEvent.ACTION_MOVE ? glengine.onmove(event)[0] : glengine.ontouch(event);
		if (voce == null || !voce.startsWith("Item")) {
			return null;
		}
		corrente = Integer.parseInt(voce.substring(4));
		return azione == MotionEvent.ACTION_UP || azione == MotionEvent.ACTION_POINTER_UP ? voce : null;
	}
}
