package com.idteam.motore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Motore di sprite: ogni immagine ha un nome, una texture e il posto dove e' stata disegnata
 * l'ultima volta. L'ordine di Immagini e' quello dei tocchi: l'ultima e' quella in cima.
 */
public class GLEngine {

	class Immagine {
		String nome, risorsa;
		Bitmap bitmap;
		int texture;
		boolean toccabile, lineare, visibile;
		float x, y, w, h;
		float toccoX, toccoY;
	}

	GL10 gl;
	Context context;
	int Altezza, Larghezza;
	int TopMargin = 0, LeftMargin = 0;
	ArrayList<Immagine> Immagini = new ArrayList<Immagine>();
	HashMap<String, Immagine> PerNome = new HashMap<String, Immagine>();
	FloatBuffer vertici = buffer(8), coordinate = buffer(8);

	static FloatBuffer buffer(int n) {
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Un nuovo GL10 (superficie ricreata) perde le texture: vengono ricaricate. */
	public void Init(GL10 gl, Context context, int altezza, int larghezza) {
		boolean nuovo = this.gl != gl;
		this.gl = gl;
		this.context = context;
		Altezza = altezza;
		Larghezza = larghezza;
		if (nuovo) {
			for (Immagine immagine : Immagini) {
				CaricaTexture(immagine);
			}
		}
	}

	public void SetMargins(int top, int left) {
		TopMargin = top;
		LeftMargin = left;
	}

	/**
	 * Registra l'immagine nome con la texture della risorsa drawable immagine (o di bitmap, se
	 * c'e'). Se il nome c'e' gia' viene rimesso in cima all'ordine, o in fondo con inFondo, e la
	 * texture si ricarica solo se l'immagine e' cambiata (Init ricarica tutto su un nuovo GL10).
	 */
	public void loadGLTextures2(String nome, Bitmap bitmap, String immagine,
			boolean toccabile, boolean inFondo, boolean lineare) {
		Immagine img = PerNome.get(nome);
		boolean stessa = img != null && immagine.equals(img.risorsa) && bitmap == img.bitmap
				&& lineare == img.lineare;
		if (img == null) {
			img = new Immagine();
			PerNome.put(nome, img);
		} else {
			Immagini.remove(img);
		}
		img.nome = nome;
		img.risorsa = immagine;
		img.bitmap = bitmap;
		img.toccabile = toccabile;
		img.lineare = lineare;
		Immagini.add(inFondo ? 0 : Immagini.size(), img);
		if (!stessa) {
			CaricaTexture(img);
		}
	}

	void CaricaTexture(Immagine img) {
		Bitmap bitmap = img.bitmap;
		if (bitmap == null) {
			BitmapFactory.Options opzioni = new BitmapFactory.Options();
			opzioni.inScaled = false;
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier(img.risorsa, "drawable", context.getPackageName()),
					opzioni);
		}
		ByteBuffer pixel = ByteBuffer.allocateDirect(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixel);
		pixel.position(0);
		int[] id = new int[1];
		gl.glGenTextures(1, id, 0);
		img.texture = id[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, img.texture);
		int filtro = img.lineare ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filtro);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filtro);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixel);
	}

	public void ClearImagesVisibility() {
		for (Immagine immagine : Immagini) {
			immagine.visibile = false;
		}
	}

	/**
	 * Disegna l'immagine nome come un quadrato w x h con l'angolo in alto a sinistra in x, y
	 * (pixel dall'alto a sinistra), ruotato di rotazione gradi sul suo centro, specchiato in
	 * orizzontale o in verticale, con l'opacita' alpha. Con disegna false ne registra solo il posto.
	 */
	public void Animate(String nome, boolean visibile, float w, float h, float rotazione,
			float x, float y, boolean specchioX, boolean specchioY, float alpha, boolean disegna) {
		Immagine img = PerNome.get(nome);
		img.visibile = visibile;
		img.x = x;
		img.y = y;
		img.w = w;
		img.h = h;
		if (!visibile || !disegna) {
			return;
		}
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, Larghezza, Altezza, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(x + w / 2, y + h / 2, 0);
		gl.glRotatef(rotazione, 0, 0, 1);
		vertici.put(new float[] { -w / 2, -h / 2, w / 2, -h / 2, -w / 2, h / 2, w / 2, h / 2 }).position(0);
		float s0 = specchioX ? 1 : 0, t0 = specchioY ? 1 : 0;
		coordinate.put(new float[] { s0, t0, 1 - s0, t0, s0, 1 - t0, 1 - s0, 1 - t0 }).position(0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, img.texture);
		gl.glColor4f(1, 1, 1, alpha);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertici);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordinate);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/** L'immagine visibile e toccabile piu' in alto sotto il dito p, o null; ne salva il tocco. */
	String Tocca(MotionEvent event, int p) {
		float x = event.getX(p) - LeftMargin;
		float y = event.getY(p) - TopMargin;
		for (int k = Immagini.size() - 1; k >= 0; k--) {
			Immagine img = Immagini.get(k);
			if (img.visibile && img.toccabile && x >= img.x && x <= img.x + img.w
					&& y >= img.y && y <= img.y + img.h) {
				img.toccoX = x - img.x;
				img.toccoY = y - img.y;
				return img.nome;
			}
		}
		return null;
	}

	/** Il nome dell'immagine sotto il dito che e' appena sceso (o salito). */
	public String ontouch(MotionEvent event) {
		return Tocca(event, event.getActionIndex());
	}

	/** Un nome (o null) per ogni dito. */
	public String[] onmove(MotionEvent event) {
		String[] nomi = new String[event.getPointerCount()];
		for (int p = 0; p < nomi.length; p++) {
			nomi[p] = Tocca(event, p);
		}
		return nomi;
	}

	/** L'ultimo tocco dentro l'immagine, x e y, e la sua larghezza e altezza. */
	public float[] GetTouchXY(String nome) {
		Immagine img = PerNome.get(nome);
		return new float[] { img.toccoX, img.toccoY, img.w, img.h };
	}
}
