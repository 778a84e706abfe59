/*
 * Backs a chooser grid: getView fills each cell from a row of Elementi and, on a tap, records the
 * position through Seleziona and redraws, so only that cell is colored. Subclasses override
 * Selezionato, Seleziona and Immagine to keep their own selection and images.
 */
package com.evlalio.app.mydrumsfree;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Griglia degli strumenti da aggiungere: colonna 0 il nome, colonna 1 l'immagine. Un tocco
 * mette la posizione in selected (-1: nessuna) e la colora.
 */
class StrumentiAdapter extends BaseAdapter {

	/**
	 * Static, so the selection outlives the adapter; each subclass shadows it with its own field.
	 */
	static int selected = -1;

	MainActivity activity;
	String[][] Elementi;

	StrumentiAdapter(MainActivity activity, String[][] elementi) {
		this.activity = activity;
		Elementi = elementi;
		// Seleziona is overridable, so this resets the subclass's field, before its constructor
		// body has run.
		Seleziona(-1);
	}

	int Selezionato() {
		return selected;
	}

	void Seleziona(int posizione) {
		selected = posizione;
	}

	void Immagine(ImageView immagine, int posizione) {
		immagine.setImageResource(activity.getResources().getIdentifier(Elementi[posizione][1],
				"drawable", activity.getPackageName()));
	}

	@Override
	public int getCount() {
		return Elementi.length;
	}

	@Override
	public Object getItem(int posizione) {
		return Elementi[posizione];
	}

	@Override
	public long getItemId(int posizione) {
		return posizione;
	}

	@Override
	public View getView(final int posizione, View vista, ViewGroup parent) {
		if (vista == null) {
			vista = activity.getLayoutInflater().inflate(R.layout.item, parent, false);
		}
		((TextView) vista.findViewById(R.id.txtItem)).setText(Elementi[posizione][0]);
		Immagine((ImageView) vista.findViewById(R.id.imgItem), posizione);
		// Cell views are reused, so the color is set for every position, 0 clearing it.
		vista.setBackgroundColor(posizione == Selezionato() ? 0xFF1565C0 : 0);
		vista.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Seleziona(posizione);
				notifyDataSetChanged();
			}
		});
		return vista;
	}
}
