// Stand-in for the device's part under Robolectric: its GLSurfaceView never gets a surface, so
// the GL thread never calls the renderer. This plays that thread on a GL10 that draws nothing
// (every call answers its type's default), plays the finger on the screen, and tells the media
// player the length of each track, as a device knows it from the file.
package com.evlalio.app.mydrumsfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class Dispositivo {

	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, new InvocationHandler() {

				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("equals")) {
						return proxy == args[0];
					}
					if (method.getName().equals("hashCode")) {
						return System.identityHashCode(proxy);
					}
					Class<?> tipo = method.getReturnType();
					return tipo.isPrimitive() && tipo != void.class ? Array.get(Array.newInstance(tipo, 1), 0) : null;
				}
			});

	/** Avvia MainActivity e la superficie: creata, misurata, un fotogramma. */
	public static MainActivity Avvia() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Superficie(activity);
		return activity;
	}

	/** Quello che il thread GL fa quando la superficie e' (ri)creata. */
	public static void Superficie(MainActivity activity) {
		for (String[] brano : activity.surface.Musiche) {
			Brano("android.resource://" + activity.getPackageName() + "/"
					+ activity.getResources().getIdentifier(brano[1], "raw", activity.getPackageName()), 3000);
		}
		Rect area = activity.getActiveAreaDimensions();
		activity.surface.onSurfaceCreated(GL, null);
		activity.surface.onSurfaceChanged(GL, area.width(), area.height());
		Fotogramma(activity);
	}

	/** La durata in millisecondi del brano fonte (le musiche dell'app durano 3 s). */
	public static void Brano(String fonte, int durata) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fonte), new ShadowMediaPlayer.MediaInfo(durata, 0));
	}

	/** Un fotogramma, poi quello che il thread principale ha in coda. */
	public static void Fotogramma(MainActivity activity) {
		activity.surface.onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Un evento di un dito (o, con xy di due dita, di due) sul GLSurfaceView. */
	public static void Dito(MainActivity activity, int azione, float... xy) {
		int dita = xy.length / 2;
		MotionEvent.PointerProperties[] proprieta = new MotionEvent.PointerProperties[dita];
		MotionEvent.PointerCoords[] coordinate = new MotionEvent.PointerCoords[dita];
		for (int k = 0; k < dita; k++) {
			proprieta[k] = new MotionEvent.PointerProperties();
			proprieta[k].id = k;
			coordinate[k] = new MotionEvent.PointerCoords();
			coordinate[k].x = xy[2 * k];
			coordinate[k].y = xy[2 * k + 1];
		}
		long ora = SystemClock.uptimeMillis();
		MotionEvent evento = MotionEvent.obtain(ora, ora, azione, dita, proprieta, coordinate, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.glView.dispatchTouchEvent(evento);
		evento.recycle();
	}

	/** Un tocco: il dito scende e sale in x, y, poi un fotogramma. */
	public static void Tocca(MainActivity activity, float x, float y) {
		Dito(activity, MotionEvent.ACTION_DOWN, x, y);
		Dito(activity, MotionEvent.ACTION_UP, x, y);
		Fotogramma(activity);
	}
}
