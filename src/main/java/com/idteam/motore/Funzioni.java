package com.idteam.motore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Funzioni di servizio: file negli asset e nella memoria esterna (le cartelle sono relative a
 * Environment.getExternalStorageDirectory()), tocchi a due dita, schermate e condivisione.
 */
public class Funzioni {

	static File Cartella(String dir) {
		return new File(Environment.getExternalStorageDirectory(), dir);
	}

	/** I nomi, senza estensione, dei file con l'estensione ext nella cartella dir. */
	public String[] ListFilesInDirectory(String dir, String ext) {
		ArrayList<String> nomi = new ArrayList<String>();
		String[] files = Cartella(dir).list();
		if (files != null) {
			for (String file : files) {
				if (file.endsWith("." + ext)) {
					nomi.add(file.substring(0, file.length() - ext.length() - 1));
				}
			}
		}
		return nomi.toArray(new String[nomi.size()]);
	}

	static String[] LeggiLinee(InputStream stream) {
		ArrayList<String> linee = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
			for (String linea = reader.readLine(); linea != null; linea = reader.readLine()) {
				linee.add(linea);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return linee.toArray(new String[linee.size()]);
	}

	public String[] LoadFileFromAssetToStringArray(Context context, String file) {
		try {
			return LeggiLinee(context.getAssets().open(file));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String[] LoadFileFromSDToStringArray(Context context, String dir, String file) {
		try {
			return LeggiLinee(new FileInputStream(new File(Cartella(dir), file)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Scrive dir/nome.ext, una linea per stringa. */
	public void SaveStringArrayToTXTOnSD(String[] linee, String nome, String dir, String ext) {
		Cartella(dir).mkdirs();
		try (PrintWriter writer = new PrintWriter(new File(Cartella(dir), nome + "." + ext), "UTF-8")) {
			for (String linea : linee) {
				writer.println(linea);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean CheckIfFileExistFullPath(String path) {
		return new File(path).exists();
	}

	public void CopyFileFromAssetToSD(String asset, String nome, String dir, Context context) {
		Cartella(dir).mkdirs();
		try (InputStream in = context.getAssets().open(asset);
				OutputStream out = new FileOutputStream(new File(Cartella(dir), nome))) {
			byte[] buffer = new byte[4096];
			for (int letti = in.read(buffer); letti > 0; letti = in.read(buffer)) {
				out.write(buffer, 0, letti);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** La distanza tra le prime due dita. */
	public float GetSpacingOnMoveEvent(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/** L'angolo, in radianti, della linea dalla prima alla seconda dita. */
	public float GetAngleOnMoveEvent(MotionEvent event) {
		return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}

	/**
	 * Legge il fotogramma w x h, lo raddrizza (GL lo da' dal basso), lo scala a outW x outH e lo
	 * scrive in dir/nome.png.
	 */
	public void ScreenShot(GL10 gl, int w, int h, int outW, int outH, String dir, String nome) {
		ByteBuffer pixel = ByteBuffer.allocateDirect(w * h * 4);
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixel);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(pixel);
		Matrix matrice = new Matrix();
		matrice.postScale(outW / (float) w, -outH / (float) h);
		Bitmap immagine = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrice, true);
		Cartella(dir).mkdirs();
		try (OutputStream out = new FileOutputStream(new File(Cartella(dir), nome + ".png"))) {
			immagine.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Condivide il link con il testo (%n va a capo) e l'immagine dir/immagine. */
	public void ShareTheApp(String link, String oggetto, String testo, String dir, String immagine,
			Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_SUBJECT, oggetto);
		intent.putExtra(Intent.EXTRA_TEXT, String.format(testo) + link);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Cartella(dir), immagine)));
		context.startActivity(intent);
	}

	/** m:ss */
	public String MillisecToTime(int millisec) {
		int secondi = millisec / 1000;
		return String.format("%d:%02d", secondi / 60, secondi % 60);
	}
}
