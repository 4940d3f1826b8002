/*
 * Robolectric tests of the file browser, run over a folder "sdcard" in the working directory that
 * is set up as external storage. They cover listing and moving through folders, loading a KML into
 * the tabs and reading the polyline the map logs, the properties screen for files and folders,
 * deleting and renaming, and size formats. @Before builds the card contents fresh for each test.
 * @After deletes them and empties the browser's static path list, which otherwise carries the
 * current folder into the next test. The helpers run the main looper after each action;
 * propiedades and sigue also poll, up to 250 tries 20 ms apart (about 5 s), because their results
 * arrive later than one looper pass.
 */
package com.obdenor.CyclingTrainer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdenor.CyclingTrainer.CargarFichero.IconifiedText;
import com.obdenor.CyclingTrainer.CargarFichero.PropiedadesFichero;
import com.obdenor.CyclingTrainer.CargarFichero.SeleccionarFichero;
import com.obdenor.CyclingTrainer.ExportarArchivo.ExportarKML;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The card browser, following a KML file, and the file context menu. */
@RunWith(RobolectricTestRunner.class)
public class SeleccionarFicheroTest {
	/**
	 * Relative paths, resolved against the test's working directory.
	 */
	static final File CARD = new File("sdcard"), RUTAS = new File(CARD, "rutas");

	/** sdcard/rutas: a KML from the app's own export, a hand-written one, other files, a folder. */
	@Before
	public void tarjeta() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once the state is mounted and this folder is set as the directory, the browser lists
		// CARD as the card's root.
		ShadowEnvironment.setExternalStorageDirectory(CARD.toPath());
		// mkdirs also creates rutas, the parent of sub.
		new File(RUTAS, "sub").mkdirs();
		ExportarKML kml = new ExportarKML();
		kml.inicializa();
		// Three waypoints with strings built from i, for example date "2013-05-01", time "10:01",
		// latitude "40.41", longitude "-3.71" and "651", followed below by the same three
		// coordinates.
		for (int i = 1; i <= 3; i++) kml.escribeWaypoint("2013-05-01", "10:0" + i, "40.4" + i, "-3.7" + i, "65" + i);
		kml.finWaypoints();
		for (int i = 1; i <= 3; i++) kml.escribeCoordenada("40.4" + i, "-3.7" + i, "65" + i);
		kml.cierraFichero();
		// The export is written under CARD/CyclingTrainer, and its first listed file is moved to
		// rutas, which assumes the export is the only file there. The folder stays behind, which
		// is why the root lists "CyclingTrainer/".
		assertTrue(new File(CARD, "CyclingTrainer").listFiles()[0].renameTo(new File(RUTAS, "exportada.kml")));
		// Only two good Points: one has latitude 0, the LineString is not a Point.
		escribe("paseo.kml", "<kml><Document><Placemark><Point><coordinates>-3.6,40.5,600</coordinates></Point></Placemark>"
				+ "<Placemark><Point><coordinates>\n -3.5,0,610\n</coordinates></Point></Placemark>"
				+ "<Placemark><Point><coordinates>-3.4,40.6</coordinates></Point></Placemark><Placemark>"
				+ "<LineString><coordinates>-3,41,0 -3,42,0</coordinates></LineString></Placemark></Document></kml>", 0);
		escribe("notas.txt", "x", 0);
		escribe("X.KML", "x", 0);
	}

	/**
	 * Writes the text, then, if tam is positive, sets the file length to exactly tam bytes. For
	 * example, an empty text with 1536 gives a 1536-byte file; tam 0 keeps just the written text.
	 */
	static File escribe(String nombre, String texto, long tam) throws Exception {
		File f = new File(RUTAS, nombre);
		try (FileWriter w = new FileWriter(f)) { w.write(texto); }
		if (tam > 0) try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(tam); }
		return f;
	}

	@After
	public void limpiar() throws Exception {
		borrar(CARD);
		// The browser keeps its folder in a static list, as on a device: start each test at the root.
		java.lang.reflect.Field ruta = SeleccionarFichero.class.getDeclaredField("ruta");
		ruta.setAccessible(true);
		((List<?>) ruta.get(null)).clear();
	}

	static void borrar(File f) {
		File[] hijos = f.listFiles();
		// listFiles returns null for a plain file or a missing path, which ends the recursion; the
		// folder itself is deleted after its children.
		if (hijos != null) for (File h : hijos) borrar(h);
		f.delete();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Goes through Principal's button, so the browser gets the same intent the app builds.
	 */
	static SeleccionarFichero abre() {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		principal.findViewById(R.id.btnCargarFichero).performClick();
		return Robolectric.buildActivity(SeleccionarFichero.class,
				shadowOf(principal).getNextStartedActivity()).setup().get();
	}

	static List<String> lista(SeleccionarFichero sf) {
		// Runs the main looper first so that a listing refreshed by the last action is what gets
		// read.
		idle();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < sf.getListAdapter().getCount(); i++)
			l.add(((IconifiedText) sf.getListAdapter().getItem(i)).getTexto());
		return l;
	}

	static void toca(SeleccionarFichero sf, String nombre) {
		int i = lista(sf).indexOf(nombre);
		sf.getListView().performItemClick(null, i, i);
		idle();
	}

	static void atras(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full back press is sent, down then up, so the screen sees it whichever of the two
		// events it handles.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static AlertDialog pulsa(int boton) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(boton).performClick();
		idle();
		// Returns the dialog so the caller can still read its message after the button has closed
		// it.
		return d;
	}

	/** Long press on the row, then picks the option (if any); answers the options shown. */
	static List<String> menu(SeleccionarFichero sf, String nombre, String opcion) {
		// The long press goes to the visible child at the row's adapter index; that index matches
		// only while every row is on screen, as with these short lists.
		sf.getListView().getChildAt(lista(sf).indexOf(nombre)).performLongClick();
		idle();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		List<String> l = new ArrayList<>();
		for (int j = 0; j < items.getCount(); j++) {
			l.add(items.getItemAtPosition(j).toString());
			// All labels are collected even after the match is clicked. A null option clicks
			// nothing, which just lists the menu.
			if (l.get(j).equals(opcion)) items.performItemClick(null, j, j);
		}
		idle();
		return l;
	}

	/** Opens the started PropiedadesFichero (or one for the path) and waits for its parse. */
	static String[] propiedades(Activity desde, String ruta) throws Exception {
		// With no path, the intent the browser started is used; with a path, an intent is built
		// carrying it under the extra key the screen reads.
		Intent i = ruta == null ? shadowOf(desde).getNextStartedActivity()
				: new Intent().putExtra("com.anghc.propiedadesfichero", ruta);
		PropiedadesFichero pf = Robolectric.buildActivity(PropiedadesFichero.class, i).setup().get();
		int[] ids = {R.id.propArchivo, R.id.propTablaTipoTexto, R.id.propTablaContenidoTexto,
				R.id.propTablaTamanoTexto, R.id.propTablaUbicacionTexto};
		String[] t = new String[ids.length];
		for (int n = 0; n < 250 && t[4] == null; n++) {
			if (n > 0) Thread.sleep(20);
			idle();
			for (int k = 0; k < ids.length; k++) t[k] = ((TextView) pf.findViewById(ids[k])).getText().toString();
			// An empty location means the file's parse has not finished, so t[4] is set to null to
			// keep polling. A folder may show an empty location, so it is accepted once the type
			// reads "Carpeta".
			if (t[4].isEmpty() && !t[1].equals("Carpeta")) t[4] = null;
		}
		return t;
	}

	/** Taps the file, answers "Sí", opens Tabs as asked and waits for the Mapa tab's line. */
	static String sigue(SeleccionarFichero sf, String nombre) throws Exception {
		// Clearing the log keeps a polyline from an earlier load from being returned.
		ShadowLog.clear();
		toca(sf, nombre);
		assertEquals("¿Desea cargar la ruta " + nombre + "?",
				shadowOf(pulsa(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
		assertTrue(sf.isFinishing());
		// Tabs is built from the intent the browser started on "Sí", and its map tab logs the
		// drawn line under the tag "GoogleMap".
		Robolectric.buildActivity(Tabs.class, shadowOf(sf).getNextStartedActivity()).setup();
		for (int n = 0; n < 250; n++) {
			for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GoogleMap"))
				if (l.msg.startsWith("polyline")) return l.msg;
			Thread.sleep(20);
			idle();
		}
		// A null here means no polyline was logged within the polling time.
		return null;
	}

	@Test
	public void exploraLaTarjetaYSigueUnFichero() throws Exception {
		SeleccionarFichero sf = abre();
		assertEquals(asList("CyclingTrainer/", "rutas/"), lista(sf));
		toca(sf, "rutas/");
		assertEquals(asList("..", "exportada.kml", "paseo.kml", "sub/"), lista(sf));
		toca(sf, "sub/");
		assertEquals(asList(".."), lista(sf));
		toca(sf, "..");
		toca(sf, "sub/");
		atras(sf);
		assertEquals(asList("..", "exportada.kml", "paseo.kml", "sub/"), lista(sf));
		// The exported coordinates are drawn as latitude,longitude pairs, in the order they were
		// written, with color -1.
		assertEquals("polyline color -1 points [40.41,-3.71; 40.42,-3.72; 40.43,-3.73]", sigue(sf, "exportada.kml"));

		// Reopened, the browser is still in rutas/; the Mapa line has the Points PropiedadesFichero counts.
		assertEquals("polyline color -1 points [40.5,-3.6; 40.6,-3.4]", sigue(abre(), "paseo.kml"));
		// The static path reopens the browser in rutas/. Back moves up to the root without
		// finishing, and a second back at the root finishes the activity.
		sf = abre();
		atras(sf);
		assertEquals(asList("CyclingTrainer/", "rutas/"), lista(sf));
		assertFalse(sf.isFinishing());
		atras(sf);
		assertTrue(sf.isFinishing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With the card removed, the browser lists nothing.
		assertEquals(0, abre().getListView().getCount());
	}

	@Test
	public void propiedadesDeFicherosYCarpetas() throws Exception {
		SeleccionarFichero sf = abre();
		toca(sf, "rutas/");
		menu(sf, "exportada.kml", "Propiedades");
		String[] p = propiedades(sf, null);
		assertEquals("exportada.kml", p[0]);
		assertEquals("3 Trackpoints", p[2]);
		long tam = new File(RUTAS, "exportada.kml").length();
		// Above 1024 bytes the size shows KB followed by the exact byte count in parentheses, and
		// the location is the file's absolute path.
		assertTrue(p[3], tam > 1024 && p[3].endsWith("KB (" + tam + " Bytes)"));
		assertEquals(new File(RUTAS, "exportada.kml").getAbsolutePath(), p[4]);

		menu(sf, "paseo.kml", "Propiedades");
		p = propiedades(sf, null);
		// A KML file shows an empty type. paseo.kml is 352 bytes long because tam 0 kept exactly
		// the written text.
		assertEquals(asList("paseo.kml", "", "2 Trackpoints", "352 Bytes"), asList(p).subList(0, 4));

		// A folder's long-press menu offers only Propiedades.
		assertEquals(asList("Propiedades"), menu(sf, "sub/", null));
		toca(sf, "..");
		menu(sf, "rutas/", "Propiedades");
		p = propiedades(sf, null);
		// rutas counts 4 files (exportada.kml, paseo.kml, notas.txt, X.KML), including the two the
		// listing hides, and 1 folder, sub.
		assertEquals(asList("rutas", "Carpeta", "4 archivos; 1 carpetas"), asList(p).subList(0, 3));

		// A folder gone since it was listed: nothing to count, and opened it shows only "..".
		toca(sf, "rutas/");
		borrar(new File(RUTAS, "sub"));
		menu(sf, "sub/", "Propiedades");
		assertEquals(asList("sub", "Carpeta", "0 archivos; 0 carpetas"), asList(propiedades(sf, null)).subList(0, 3));
		toca(sf, "sub/");
		assertEquals(asList(".."), lista(sf));
	}

	@Test
	public void borrarYRenombrar() throws Exception {
		SeleccionarFichero sf = abre();
		toca(sf, "rutas/");
		// A file's menu has three options, and Borrar asks for confirmation before deleting.
		assertEquals(asList("Propiedades", "Borrar", "Renombrar"), menu(sf, "exportada.kml", "Borrar"));
		assertEquals("¿Desea borrar este fichero?",
				shadowOf(pulsa(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
		assertEquals("Fichero borrado", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(RUTAS, "exportada.kml").exists());
		// After the delete, the listing drops the file without being reopened.
		assertEquals(asList("..", "paseo.kml", "sub/"), lista(sf));

		String[][] nombres = {{"paseo.kml", "Vuelta.KML", "[.., Vuelta.kml, sub/]"},
				{"Vuelta.kml", "vuelta", "[.., sub/, vuelta.kml]"}};
		for (String[] n : nombres) {
			menu(sf, n[0], "Renombrar");
			// The rename dialog's view is an EditText filled with the current name.
			EditText nombre = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals(n[0], nombre.getText().toString());
			nombre.setText(n[1]);
			pulsa(AlertDialog.BUTTON_POSITIVE);
			assertEquals("Fichero renombrado", ShadowToast.getTextOfLatestToast());
			assertEquals(n[2], lista(sf).toString());
		}
	}

	@Test
	public void formatosDeTamano() throws Exception {
		// Exactly 1024 bytes still shows as bytes. 1536 is 1.5 × 1024, so "1.5KB", and 3145728 is
		// 3 × 1048576, so "3MB"; both keep the byte count in parentheses.
		assertEquals("1024 Bytes", propiedades(null, escribe("a.kml", "", 1024).getPath())[3]);
		assertEquals("1.5KB (1536 Bytes)", propiedades(null, escribe("b.kml", "", 1536).getPath())[3]);
		assertEquals("3MB (3145728 Bytes)", propiedades(null, escribe("c.kml", "", 3145728).getPath())[3]);
	}
}
