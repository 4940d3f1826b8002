/*
 * Robolectric tests of the history list, a route's detail screen, its map, its altitude and speed
 * graphs, and reusing a route. rutas seeds the database the way the app stores routes. The helpers
 * open an activity from the intent the previous one started, checking its target class; flatten
 * the history table into "cell cell|" rows; press dialog buttons and menu items; and collect map
 * log lines, which menu clears first so that only the next screen's lines remain.
 */
package com.obdenor.CyclingTrainer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HistorialTest {

	/**
	 * The polyline text expected for the middle route's three points, in insertion order.
	 */
	static final String PUNTOS = "[40.0,-3.0; 40.5,-3.5; 40.25,-3.25]";

	/** Three routes as the app stores them (Jan 2023 without points, Dec 2023 with three, Jan 2024). */
	static void rutas() {
		// The service makes datosRutas; unstarted, it deletes its own route row again.
		Robolectric.buildService(ServicioEntrenamiento.class).create().destroy();
		SQLiteDatabase db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		String[] fechas = {"05/01/2023 08:00", "15/12/2023 10:00", "20/01/2024 09:30"};
		double[] dist = {1000, 12345.6, 500};
		// latitud, longitud, altitud (m), velocidad (m/s)
		double[][] puntos = {{40, -3, 600, 5}, {40.5, -3.5, 700, 10}, {40.25, -3.25, 650, 7.5}};
		for (int r = 0; r < 3; r++) {
			ContentValues v = new ContentValues();
			v.put("fecha", fechas[r]);
			v.put("distancia", dist[r]);
			// 5025000 ms is shown as 1:23:45 in the detail screen.
			v.put("tiempo", 5025000);
			v.put("media", 22.0);
			v.put("maxima", 35.5);
			v.put("calorias", 456.4);
			long id = db.insert("ruta", null, v);
			// Only the second route gets points; the others test empty routes.
			for (int p = 0; r == 1 && p < 3; p++) {
				v = new ContentValues();
				v.put("idRuta", id);
				v.put("fecha", "15/12/2023");
				v.put("hora", "10:0" + p);
				v.put("latitud", puntos[p][0]);
				v.put("longitud", puntos[p][1]);
				v.put("altitud", puntos[p][2]);
				v.put("velocidad", puntos[p][3]);
				v.put("distancia", p * 100);
				db.insert("datosRutas", null, v);
			}
		}
		db.close();
	}

	static <T extends Activity> T abrir(Class<T> c, Intent i) {
		// Fails at once if the intent targets a different screen.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent siguiente(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String filas(Activity h) {
		ViewGroup t = h.findViewById(R.id.tablaHistorial);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < t.getChildCount(); i++) {
			ViewGroup f = (ViewGroup) t.getChildAt(i);
			for (int j = 0; j < f.getChildCount(); j++)
				sb.append(((TextView) f.getChildAt(j)).getText()).append(j == f.getChildCount() - 1 ? "|" : " ");
		}
		return sb.toString();
	}

	static void pulsar(int boton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		// Runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Historial, row fila tapped: the detail screen it opens. */
	static HistorialPreciso detalle(int fila) {
		Historial h = Robolectric.buildActivity(Historial.class).setup().get();
		((ViewGroup) h.findViewById(R.id.tablaHistorial)).getChildAt(fila).performClick();
		assertTrue(h.isFinishing());
		return abrir(HistorialPreciso.class, siguiente(h));
	}

	static Intent menu(Activity a, int id) {
		ShadowLog.clear();
		shadowOf(a).clickMenuItem(id);
		return siguiente(a);
	}

	static String mapa() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GoogleMap")) sb.append(l.msg).append('\n');
		return sb.toString();
	}

	@Test
	public void historialPorMesesAbreElDetalleYBorraTrasConfirmar() {
		Principal p = Robolectric.buildActivity(Principal.class).setup().get();
		p.findViewById(R.id.btnHistorial).performClick();
		Intent hi = siguiente(p);
		// With an empty database the table has no rows.
		assertEquals("", filas(abrir(Historial.class, hi)));

		rutas();
		Historial h = abrir(Historial.class, hi);
		// Months and routes are listed newest first, and distances are in km.
		assertEquals("Enero 2024:|20/01/2024 09:30 0.500|Diciembre 2023:|15/12/2023 10:00 12.346|"
				+ "Enero 2023:|05/01/2023 08:00 1.000|", filas(h));
		ViewGroup t = h.findViewById(R.id.tablaHistorial);
		assertTrue(t.getChildAt(3).performLongClick());
		// Answering no on the delete confirmation neither starts another screen nor closes this
		// one.
		pulsar(BUTTON_NEGATIVE);
		assertNull(siguiente(h));
		assertFalse(h.isFinishing());
		t.getChildAt(3).performLongClick();
		// Confirming finishes the history and starts it again without the route. Its month header
		// goes with it, since the month held no other route.
		pulsar(BUTTON_POSITIVE);
		assertTrue(h.isFinishing());
		h = abrir(Historial.class, siguiente(h));
		assertEquals("Enero 2024:|20/01/2024 09:30 0.500|Enero 2023:|05/01/2023 08:00 1.000|", filas(h));

		((ViewGroup) h.findViewById(R.id.tablaHistorial)).getChildAt(1).performClick();
		TextView fecha = abrir(HistorialPreciso.class, siguiente(h)).findViewById(R.id.historial_fecha);
		assertEquals("20/01/2024", fecha.getText());
	}

	@After
	public void zona() {
		TimeZone.setDefault(null);
	}

	@Test
	public void detalleEnKmYEnMillasVuelveYBorra() {
		// With a +5:30 zone, formatting the duration as a time of day would shift it, so 1:23:45
		// shows the zone is ignored.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));   // UTC+5:30
		rutas();
		int[] ids = {R.id.historial_fecha, R.id.historial_tiempo, R.id.historial_distancia,
				R.id.historial_unidadesDistancia, R.id.historial_velocidad_titulo,
				R.id.historial_velocidad_media, R.id.historial_velocidad_maxima,
				R.id.historial_ritmo, R.id.historial_unidadesRitmo, R.id.historial_energia};
		// 12345.6 m is 12.346 km or 7.671 mi. 22 and 35.5 km/h are 13.67 and 22.06 mph. The pace
		// is 60/22 = 2.73 min, shown as 2'43'', and 60/13.67 = 4.39 min, shown as 4'23''.
		String[] esperado = {"15/12/2023 1:23:45 12.346 Km Velocidad (Km/h) 22.00 35.50 2'43'' /Km 456 ",
				"15/12/2023 1:23:45 7.671 mi Velocidad (mph) 13.67 22.06 4'23'' /mi 456 "};
		for (int m = 0; m < 2; m++) {
			Prefs.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putBoolean("unidadesMedida", m == 0).commit();
			HistorialPreciso hp = detalle(3);
			StringBuilder sb = new StringBuilder();
			for (int id : ids) sb.append(((TextView) hp.findViewById(id)).getText()).append(' ');
			assertEquals(esperado[m], sb.toString());
			if (m == 0) {
				// Back returns to the history with the route still listed.
				assertTrue(hp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
				assertTrue(filas(abrir(Historial.class, siguiente(hp))).contains("12.346"));
			} else {
				menu(hp, R.id.menu_his_pre_borrar);
				pulsar(BUTTON_POSITIVE);
				assertTrue(hp.isFinishing());
				assertFalse(filas(abrir(Historial.class, siguiente(hp))).contains("12.346"));
			}
		}
	}

	@Test
	public void mapaDeLaRutaConTodosSusPuntos() {
		rutas();
		abrir(MostrarRutaHistorial.class, menu(detalle(3), R.id.menu_his_pre_mapa));
		String m = mapa();
		// The camera and the green flag sit on the route's last point.
		assertTrue(m, m.contains("camera 40.25,-3.25 zoom"));
		assertTrue(m, m.contains("marker 40.25,-3.25 icon " + R.drawable.bandera_verde));
		assertTrue(m, m.contains("polyline color " + Color.BLUE + " points " + PUNTOS));

		// A route with no points: no camera move, no flag, an empty line.
		abrir(MostrarRutaHistorial.class, menu(detalle(5), R.id.menu_his_pre_mapa));
		m = mapa();
		assertFalse(m, m.contains("camera") || m.contains("marker"));
		assertTrue(m, m.contains("polyline color " + Color.BLUE + " points []"));
	}

	static String grafica(Intent i) {
		Activity a = abrir(DibujarGrafica.class, i);
		// The graph is the only child of the content frame.
		return dibuja((Grafica) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
	}

	static String dibuja(Grafica g) {
		final StringBuilder sb = new StringBuilder();
		// The canvas subclass records each drawn text in drawing order, ignoring positions.
		g.onDraw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String s, float x, float y, Paint p) {
				sb.append(s).append(' ');
			}
		});
		return sb.toString();
	}

	@Test
	public void graficasDeAltitudYVelocidad() {
		rutas();
		HistorialPreciso hp = detalle(3);
		// Altitudes of 600, 700 and 650 give labels from 700 to 600 in steps of 25, followed by
		// the title.
		assertEquals("700.0 675.0 650.0 625.0 600.0 Altitud (m) ",
				grafica(menu(hp, R.id.menu_his_pre_altitud)));
		Intent v = menu(hp, R.id.menu_his_pre_velocidad);
		// 5, 10 and 7.5 m/s become 18 to 36 km/h in steps of 4.5.
		assertEquals("36.0 31.5 27.0 22.5 18.0 Velocidad ", grafica(v));
		Prefs.getSharedPreferences(hp).edit().putBoolean("unidadesMedida", false).commit();
		// The same intent is reused, and the units are read when the screen is created. For
		// example, 36 / 1.609344 = 22.4 mph and 18 / 1.609344 = 11.2 mph.
		assertEquals("22.4 19.6 16.8 14.0 11.2 Velocidad ", grafica(v));

		// Without points, the maximum and minimum stay 0, so all five labels are 0.0.
		assertEquals("0.0 0.0 0.0 0.0 0.0 Altitud (m) ",
				grafica(menu(detalle(5), R.id.menu_his_pre_altitud)));

		// No vertical labels, or six: the last one goes on the baseline.
		ArrayList<Float> v2 = new ArrayList<>(Arrays.asList(1f, 2f));
		assertEquals("T ", dibuja(new Grafica(hp, v2, "T", null, null)));
		assertEquals("a b c d e f T ", dibuja(new Grafica(hp, v2, "T", null, "a b c d e f".split(" "))));
	}

	@Test
	public void usarRecorridoDibujaLaRutaEnBlancoEnElMapa() {
		rutas();
		HistorialPreciso hp = detalle(3);
		// Reusing a route closes the detail screen and opens the tabs, whose map draws the route
		// in white.
		Tabs tabs = abrir(Tabs.class, menu(hp, R.id.menu_his_pre_usar_recorrido));
		assertTrue(hp.isFinishing());
		assertNotNull(tabs.getLocalActivityManager().getActivity("Mapa"));
		assertTrue(mapa(), mapa().contains("polyline color " + Color.WHITE + " points " + PUNTOS));
	}
}
