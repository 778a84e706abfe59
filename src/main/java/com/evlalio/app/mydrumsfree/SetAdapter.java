package com.evlalio.app.mydrumsfree;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

/**
 * Griglia dei set (colonna 1 il file senza ".txt", colonna 2 la fonte): un set "User" mostra la
 * sua miniatura nome.png in appdir, se c'e'.
 */
class SetAdapter extends StrumentiAdapter {

	static int selected = -1;

	String[][] SetDrums;
	String appdir;

	SetAdapter(MainActivity activity, String[][] sets, String appdir) {
		super(activity, sets);
		SetDrums = sets;
		this.appdir = appdir;
	}

	@Override
	int Selezionato() {
		return selected;
	}

	@Override
	void Seleziona(int posizione) {
		selected = posizione;
	}

	@Override
	void Immagine(ImageView immagine, int posizione) {
		File miniatura = new File(new File(Environment.getExternalStorageDirectory(), appdir),
				SetDrums[posizione][1] + ".png");
		if (SetDrums[posizione][2].equals("User") && miniatura.exists()) {
			immagine.setImageBitmap(BitmapFactory.decodeFile(miniatura.getPath()));
		} else {
			immagine.setImageResource(R.drawable.elemento);
		}
	}
}
