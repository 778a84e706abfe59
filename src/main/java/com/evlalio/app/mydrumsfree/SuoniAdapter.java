/*
 * Sound chooser: its selection is kept apart from the other grids, every cell shows the same
 * image, and a selected sound is played as a preview.
 */
package com.evlalio.app.mydrumsfree;

import android.widget.ImageView;

/** Griglia dei suoni (colonna 1 il suono): un tocco lo fa anche sentire. */
class SuoniAdapter extends StrumentiAdapter {

	static int selected = -1;

	String[][] SuoniDrums;

	SuoniAdapter(MainActivity activity, String[][] suoni) {
		super(activity, suoni);
		SuoniDrums = suoni;
	}

	@Override
	int Selezionato() {
		return selected;
	}

	@Override
	void Seleziona(int posizione) {
		selected = posizione;
		// Also guards the -1 reset made from the superclass constructor, when SuoniDrums is still
		// null.
		if (posizione > -1) {
			activity.surface.PlayPreview(SuoniDrums[posizione][1]);
		}
	}

	@Override
	void Immagine(ImageView immagine, int posizione) {
		immagine.setImageResource(R.drawable.elemento);
	}
}
