/*
 * Robolectric tests of the training screen, plus static helpers that DespuesDelEntrenamientoTest
 * also imports. abrir sets the shared fields (tabs, the training screen, the location manager and
 * the service), and fix, ve, salir, filas and cerrado all read them, so abrir must come first and
 * cerrado closes that session. Fixes go through the shadow location manager, and esperar advances
 * the main looper's clock so that timers fire.
 */
package com.obdenor.CyclingTrainer;

import static java.util.stream.Collectors.joining;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EntrenamientoTest {
	/**
	 * Static so the other test class reaches them by static import. Each abrir call overwrites
	 * them.
	 */
	static ActivityController<Tabs> tabs;
	static Entrenamiento ent;
	static LocationManager lm;
	static ServiceController<ServicioEntrenamiento> svc;

	/** Principal -> "Inicio" -> Tabs, given settings (key, value) and GPS; creates the service as a device does. */
	static void abrir(boolean gps, Object... ajustes) {
		Principal p = Robolectric.buildActivity(Principal.class).setup().get();
		// Autostart off and export and posting disabled form the base. The ajustes pairs are
		// applied afterwards and override it, and any non-Boolean value must be a String, such as
		// "peso", "80".
		SharedPreferences.Editor e = Prefs.getSharedPreferences(p).edit().putString("autostart", "0")
				.putBoolean("exportar", false).putBoolean("facebook", false);
		for (int i = 0; i < ajustes.length; i += 2)
			if (ajustes[i + 1] instanceof Boolean) e.putBoolean((String) ajustes[i], (Boolean) ajustes[i + 1]);
			else e.putString((String) ajustes[i], (String) ajustes[i + 1]);
		e.commit();
		lm = p.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		p.findViewById(R.id.btnInicio).performClick();
		tabs = Robolectric.buildActivity(Tabs.class, shadowOf(p).getNextStartedActivity()).setup();
		// The training screen is the activity held by the "Info" tab.
		ent = (Entrenamiento) tabs.get().getLocalActivityManager().getActivity("Info");
		assertEquals(ServicioEntrenamiento.class.getName(),
				shadowOf(p.getApplication()).getNextStartedService().getComponent().getClassName());
		// Tabs only requests the service, which Robolectric does not create, so the test builds
		// one as a device would.
		svc = Robolectric.buildService(ServicioEntrenamiento.class).create();
	}

	/** The tab finished (a device closes Tabs with it) and stopped the service. */
	static void cerrado() {
		assertTrue(ent.isFinishing());
		tabs.destroy();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		svc.destroy();
	}

	static void fix(double lat, float vel, long seg) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// Longitude, altitude and time base are fixed; for example, seg 60 gives a fix time of
		// 1060000 ms.
		l.setLatitude(lat); l.setLongitude(-3); l.setAltitude(600); l.setSpeed(vel); l.setTime(1000000 + seg * 1000);
		shadowOf(lm).simulateLocation(l);
		esperar(0);
	}

	/**
	 * Runs whatever falls due within seg seconds of looper time; 0 runs only what is already
	 * pending.
	 */
	static void esperar(int seg) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seg)); }

	static void ve(String texto, int id) { assertEquals(texto, ((TextView) ent.findViewById(id)).getText().toString()); }

	static void pulsar(int boton) { ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick(); esperar(0); }

	static void salir(int boton) { shadowOf(ent).clickMenuItem(R.id.menu_entrenamiento_salir); pulsar(boton); }

	static int filas(String tabla) {
		try (Cursor c = new MySQLiteOpenHelper(ent).getReadableDatabase().rawQuery("SELECT count(*) FROM " + tabla, null)) {
			// -1 signals that the count query returned no row.
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	@Test
	public void iniciarPausarContinuarYGuardar() {
		abrir(true);
		TextView b = (TextView) ent.findViewById(R.id.btnStart);
		ve("Iniciar", R.id.btnStart);
		shadowOf(ent).clickMenuItem(R.id.menu_entrenamiento_comenzar);
		ve("Pausar", R.id.btnStart);
		assertEquals(R.drawable.botonrojo, shadowOf(b.getBackground()).getCreatedFromResId());
		// The chronometer advances one step per second of looper time.
		for (String t : new String[] {"00:01", "00:02"}) { esperar(1); ve(t, R.id.chrono); }
		fix(40, 5, 0); fix(40.001, 5, 60); fix(40.002, 6, 120);
		// 0.001° of latitude is about 111.2 m, so two steps show 0.222 km. The speed shown is the
		// last fix's 6 m/s, which is 21.60 km/h.
		ve("0.222", R.id.distancia);
		ve("21.60", R.id.velocidad);
		ve("16", R.id.energia);   // 70 kg: 422 kcal/h at 18 km/h, 563 at 21.6, a minute each
		// Three fixes leave two point rows.
		assertEquals(2, filas("datosRutas"));
		String cian = "polyline color " + Color.CYAN + " points [40.0";
		// The first three map log lines are skipped. Then each fix moves the camera, the first fix
		// adds the green flag, and a cyan line grows by one point per move.
		assertEquals("camera 40.0,-3.0 zoom 18.0, marker 40.0,-3.0 icon " + R.drawable.bandera_verde
				+ ", camera 40.001,-3.0 zoom 18.0, " + cian + ",-3.0; 40.001,-3.0], camera 40.002,-3.0 zoom 18.0, " + cian
				+ "01,-3.0; 40.002,-3.0]", ShadowLog.getLogsForTag("GoogleMap").stream().skip(3).map(l -> l.msg).collect(joining(", ")));

		b.performClick();
		ve("Continuar", R.id.btnStart);
		assertEquals(R.drawable.botonverde, shadowOf(b.getBackground()).getCreatedFromResId());
		Menu m = new PopupMenu(ent, b).getMenu();
		ent.onCreateOptionsMenu(m);
		assertEquals("Continuar", m.getItem(0).getTitle().toString());
		fix(40.003, 5, 180);
		esperar(5);
		// While paused, neither the move nor the 5 seconds count.
		ve("0.222", R.id.distancia);
		ve("00:02", R.id.chrono);
		b.performClick();
		esperar(1);
		ve("00:03", R.id.chrono);
		fix(40.004, 5, 240);   // the move while paused is not counted
		ve("0.222", R.id.distancia);

		salir(AlertDialog.BUTTON_POSITIVE);
		Cursor c = new MySQLiteOpenHelper(ent).getReadableDatabase()
				.rawQuery("SELECT distancia, tiempo, media, maxima, calorias FROM ruta", null);
		assertTrue(c.moveToFirst());
		// About 222.4 m over roughly three seconds of running time. The average is metres per
		// millisecond times 3600, which is km/h.
		assertEquals(222.4, c.getDouble(0), 0.5);
		assertEquals(3000, c.getLong(1), 200);
		assertEquals(c.getDouble(0) / c.getLong(1) * 3600, c.getDouble(2), 1e-9);
		assertEquals(21.6, c.getDouble(3), 1e-9);
		assertEquals(7.0333 + 9.3833, c.getDouble(4), 0.001);
		cerrado();
	}

	@Test
	public void umbralDe2mBandasDeCaloriasMillasYRitmo() {
		abrir(true, "peso", "80", "unidadesMedida", false);
		ve("mi", R.id.unidadesDistancia);
		ve("mph", R.id.unidadesVelocidad);
		ent.findViewById(R.id.btnStart).performClick();
		fix(40, 5, 0); fix(40.00001, 5, 30);
		// 0.00001° is about 1.1 m, below the 2 m threshold, so nothing is counted or stored.
		ve("0.000", R.id.distancia);
		assertEquals(0, filas("datosRutas"));
		fix(40.00002, 6, 60);   // 2.2 m from the first: counts
		assertEquals(1, filas("datosRutas"));
		fix(40.01002, 9, 120);
		ve("0.691", R.id.distancia);
		// 9 m/s is 32.4 km/h, or 20.13 mph.
		ve("20.13", R.id.velocidad);
		ve("33", R.id.energia);   // 80 kg: 654 kcal/h at 21.6 km/h, 1308 at 32.4, a minute each
		salir(AlertDialog.BUTTON_NEGATIVE);
		// Answering no on exit leaves no ruta row.
		assertEquals(0, filas("ruta"));
		cerrado();

		abrir(true, "peso", "60", "ritmo", true, "unidadesMedida", true);
		ve("min/Km", R.id.unidadesVelocidad);
		ent.findViewById(R.id.btnStart).performClick();
		fix(40, 5, 0); fix(40.001, 5, 60);
		// 5 m/s is 18 km/h, and 60 / 18 = 3.33 min, shown as 3'20''.
		ve("3'20''", R.id.velocidad);
		ve("6", R.id.energia);   // 60 kg: 354 kcal/h at 18 km/h
	}

	@Test
	public void inicioAutomaticoGpsApagadoYSalidaSinIniciar() {
		abrir(true, "autostart", "5");
		esperar(2);
		ve("Inicio en 2", R.id.btnStart);
		// With autostart at 5 the countdown shows on the button, and the training is running after
		// 5 s.
		esperar(3);
		ve("Pausar", R.id.btnStart);
		// Back and Search during a training must not finish the screen.
		for (int k : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SEARCH}) {
			ent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
			ent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
		}
		assertFalse(ent.isFinishing());

		// GPS off, left with Back before starting: the service stops with the screen.
		abrir(false);
		ent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		cerrado();

		abrir(false, "autostart", "5");
		esperar(5);
		assertEquals("GPS desactivado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		pulsar(AlertDialog.BUTTON_NEGATIVE);
		cerrado();

		abrir(true);
		int rutas = filas("ruta");
		// Leaving before starting removes the ruta row the service made, so the count drops by
		// one.
		shadowOf(ent).clickMenuItem(R.id.menu_entrenamiento_salir);
		assertEquals(rutas - 1, filas("ruta"));
		cerrado();
	}
}
