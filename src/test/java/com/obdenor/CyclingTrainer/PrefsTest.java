/*
 * Robolectric tests that drive the settings screen the way a user would and then check what other
 * parts of the app read back. Each test opens Prefs from Principal's button and taps rows of its
 * preference list, and for list settings it also picks an entry in the dialog that opens. It then
 * opens the training tabs, the history or the GPS service and checks the stored values take effect
 * there. The app's SharedPreferences and database carry state from one step to the next, so the
 * order of steps inside each test matters. The first assertions expect a fresh run's defaults:
 * units checked and autostart "15".
 */
package com.obdenor.CyclingTrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	/** Principal's button, then the screen it starts. */
	private static <T extends Activity> T abrir(Activity desde, int boton, Class<T> clase) {
		// A button id of 0 means the activity has already started something by itself, such as the
		// Barra screen started by tapping a setting, so only the pending intent is read.
		if (boton != 0) desde.findViewById(boton).performClick();
		// getNextStartedActivity consumes the intent, so each call needs a new start since the
		// last one; otherwise it returns null and the next line throws.
		Intent i = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), i.getComponent().getClassName());
		// The activity is built with the very intent that was started, so any extras the app put
		// in reach it, and setup takes it through create, start and resume.
		return Robolectric.buildActivity(clase, i).setup().get();
	}

	private static Principal principal() {
		return Robolectric.buildActivity(Principal.class).setup().get();
	}

	/** Taps the row of the setting in the list, as a finger does. */
	private static void pulsar(Prefs p, String clave) {
		ListView lista = p.getListView();
		ListAdapter a = lista.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) == p.findPreference(clave)) lista.performItemClick(null, i, i);
		// Running the main looper lets posted work, such as showing a dialog or calling change
		// listeners, finish before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a list setting and picks entry n in its dialog. */
	private static void elegir(Prefs p, String clave, int n) {
		pulsar(p, clave);
		// This relies on pulsar having just shown the list dialog, which is then the latest
		// AlertDialog; n is the zero-based index of the entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean activa(Prefs p, String clave) {
		return p.findPreference(clave).isEnabled();
	}

	private static String sufijo(Prefs p) {
		// Joins the distance-interval entries, for example "1 Km,2 Km,5 Km,10 Km", so a unit
		// change shows up in a single string comparison.
		return String.join(",", ((ListPreference) p.findPreference("tts_modo_distancia")).getEntries());
	}

	@Test
	public void loElegidoEnConfiguracionLoLeeElEntrenamiento() {
		Principal principal = principal();
		Prefs prefs = abrir(principal, R.id.btnConfig, Prefs.class);
		assertTrue(((CheckBoxPreference) prefs.findPreference("unidadesMedida")).isChecked());
		assertEquals("15", ((ListPreference) prefs.findPreference("autostart")).getValue());
		// Toggles units from checked to unchecked, which the Info tab then shows as miles.
		pulsar(prefs, "unidadesMedida");
		// Toggling ritmo makes the speed label read as pace, which is "min/mi" combined with the
		// miles from the step above.
		pulsar(prefs, "ritmo");
		pulsar(prefs, "pantalla");
		// With autostart at entry 0, the Info tab's start button reads "Iniciar".
		elegir(prefs, "autostart", 0);

		Tabs tabs = abrir(principal, R.id.btnInicio, Tabs.class);
		// The Info tab is an embedded activity that the tab host started under the id "Info", and
		// it is reached through the LocalActivityManager.
		Activity info = tabs.getLocalActivityManager().getActivity("Info");
		assertEquals("mi", ((TextView) info.findViewById(R.id.unidadesDistancia)).getText());
		assertEquals("min/mi", ((TextView) info.findViewById(R.id.unidadesVelocidad)).getText());
		assertEquals("Iniciar", ((TextView) info.findViewById(R.id.btnStart)).getText());
		// Toggling pantalla cleared the setting, so the training view does not keep the screen on.
		assertFalse(info.findViewById(R.id.entrenamiento).getKeepScreenOn());
	}

	@Test
	public void barraGuardaLaFrecuenciaQueUsaElServicioYCancelarNada() {
		Prefs prefs = abrir(principal(), R.id.btnConfig, Prefs.class);
		// Tapping frec_GPS starts the Barra activity rather than a dialog, which is why abrir is
		// then called with button 0.
		pulsar(prefs, "frec_GPS");
		Barra barra = abrir(prefs, 0, Barra.class);
		TextView texto = barra.findViewById(R.id.lseek);
		// The stored default is shown as 20 seconds, and moving the bar to progress 0 relabels it
		// as 5 seconds.
		assertEquals("Baja (20 segundos)", texto.getText());
		((SeekBar) barra.findViewById(R.id.seek_bar1)).setProgress(0);
		assertEquals("Alta (5 segundos)", texto.getText());
		barra.findViewById(R.id.boton_seekbar_aceptar).performClick();
		assertTrue(barra.isFinishing());
		// Accept stores the chosen interval in milliseconds under the same key, 5000 for 5
		// seconds.
		assertEquals(5000, Prefs.getSharedPreferences(barra).getInt("frec_GPS", 0));

		ServiceController<ServicioEntrenamiento> servicio =
				Robolectric.buildService(ServicioEntrenamiento.class).create();
		ShadowLocationManager gps = shadowOf((LocationManager) barra.getSystemService(Context.LOCATION_SERVICE));
		// The service registers a GpsStatus listener when it is created. Firing the first-fix
		// event through it makes the service request GPS updates, whose interval must be the
		// stored 5000 ms.
		gps.getGpsStatusListeners().get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		assertEquals(5000, gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		// Destroying the service before the next round keeps its listener and location request
		// from lingering.
		servicio.destroy();

		pulsar(prefs, "frec_GPS");
		barra = abrir(prefs, 0, Barra.class);
		texto = barra.findViewById(R.id.lseek);
		// Reopening shows the saved value; then moving the bar to 3 and pressing cancel must leave
		// the stored 5000 ms unchanged.
		assertEquals("Alta (5 segundos)", texto.getText());
		((SeekBar) barra.findViewById(R.id.seek_bar1)).setProgress(3);
		barra.findViewById(R.id.boton_seekbar_cancelar).performClick();
		assertTrue(barra.isFinishing());
		assertEquals(5000, Prefs.getSharedPreferences(barra).getInt("frec_GPS", 0));
	}

	@Test
	public void borrarHistorialBorraTodasLasRutasSoloConSi() {
		Principal principal = principal();
		ContentValues ruta = new ContentValues();
		ruta.put("fecha", "05/03/2024 10:00");
		ruta.put("distancia", 12000.0);
		MySQLiteOpenHelper dboh = new MySQLiteOpenHelper(principal);
		// One route row is inserted straight into the app's database, so the history has something
		// to delete.
		dboh.getWritableDatabase().insert("ruta", null, ruta);
		// The helper is closed so that Prefs and Historial open the database on their own.
		dboh.close();
		Prefs prefs = abrir(principal, R.id.btnConfig, Prefs.class);
		int[] botones = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE};
		// Expected history table rows: 2 after "No" (BUTTON_NEGATIVE) leaves the route, and 0
		// after "Sí" (BUTTON_POSITIVE) deletes it; both answers close the dialog.
		int[] filas = {2, 0};
		for (int i = 0; i < 2; i++) {
			pulsar(prefs, "borrar_historial");
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			d.getButton(botones[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(d.isShowing());
			Historial h = abrir(principal, R.id.btnHistorial, Historial.class);
			assertEquals(filas[i], ((TableLayout) h.findViewById(R.id.tablaHistorial)).getChildCount());
		}
	}

	@Test
	public void reglasDeActivacionYSufijoDeUnidades() {
		Prefs prefs = abrir(principal(), R.id.btnConfig, Prefs.class);
		String[] voz = {"tts_seleccion_modo", "tts_modo_tiempo", "tts_modo_distancia", "datos_tts"};
		// While tts is off, all four voice settings are disabled, and the key is passed as the
		// message so a failure names the setting.
		for (String k : voz) assertFalse(k, activa(prefs, k));
		assertTrue(activa(prefs, "exportar_tipo"));
		assertEquals("1 Km,2 Km,5 Km,10 Km", sufijo(prefs));

		pulsar(prefs, "tts");
		assertTrue(activa(prefs, "tts_seleccion_modo") && activa(prefs, "datos_tts"));
		// With tts on, the default mode enables the time interval and disables the distance
		// interval.
		assertTrue(activa(prefs, "tts_modo_tiempo") && !activa(prefs, "tts_modo_distancia"));
		elegir(prefs, "tts_seleccion_modo", 1);
		// Picking mode entry 1 swaps them, enabling the distance interval and disabling the time
		// one.
		assertTrue(!activa(prefs, "tts_modo_tiempo") && activa(prefs, "tts_modo_distancia"));
		pulsar(prefs, "exportar");
		// Tapping exportar disables exportar_tipo.
		assertFalse(activa(prefs, "exportar_tipo"));
		pulsar(prefs, "unidadesMedida");
		assertEquals("1 mi,2 mi,5 mi,10 mi", sufijo(prefs));
		pulsar(prefs, "unidadesMedida");
		// Two more toggles leave units at miles, so the stored state ends with miles, tts on,
		// distance mode and exportar toggled.
		pulsar(prefs, "unidadesMedida");

		// Opened again: the same rules from the stored values
		prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		assertTrue(activa(prefs, "tts_seleccion_modo") && activa(prefs, "datos_tts"));
		assertTrue(!activa(prefs, "tts_modo_tiempo") && activa(prefs, "tts_modo_distancia"));
		assertFalse(activa(prefs, "exportar_tipo"));
		assertEquals("1 mi,2 mi,5 mi,10 mi", sufijo(prefs));
		pulsar(prefs, "unidadesMedida");
		assertEquals("1 Km,2 Km,5 Km,10 Km", sufijo(prefs));
		// Turning tts off from this state disables all four voice settings again.
		pulsar(prefs, "tts");
		for (String k : voz) assertFalse(k, activa(prefs, k));
	}
}
