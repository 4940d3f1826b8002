/*
 * Robolectric tests of what follows and accompanies a training: exporting the route as KML or GPX,
 * spoken progress reports by distance or by time, and the screen that posts the result. They reuse
 * EntrenamientoTest's static helpers and its shared state (the open training screen and the
 * location manager), so abrir must run before the other helpers. tarjeta points external storage
 * at a local "sdcard" folder before each test, and borrar empties it afterwards and restores the
 * default time zone.
 */
package com.obdenor.CyclingTrainer;

import static com.obdenor.CyclingTrainer.EntrenamientoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.obdenor.CyclingTrainer.facebook.FacebookError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.w3c.dom.*;

@RunWith(RobolectricTestRunner.class)
public class DespuesDelEntrenamientoTest {
	/**
	 * SD resolves against the working directory, and CARPETA is the folder under it where the
	 * exported files are expected.
	 */
	static final File SD = new File("sdcard").getAbsoluteFile(), CARPETA = new File(SD, "CyclingTrainer");

	@Before
	public void tarjeta() {
		// The text-to-speech shadow has to report Spanish as available before the screen creates
		// its engine.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(SD.toPath());
		SD.mkdirs();
	}

	@After
	public void borrar() {
		File[] fs = CARPETA.listFiles();
		// listFiles returns null when the folder is missing, so the null check covers tests that
		// wrote nothing. Only one level of files is deleted.
		for (int i = 0; fs != null && i < fs.length; i++) fs[i].delete();
		CARPETA.delete();
		SD.delete();
		// Passing null restores the JVM's original zone, undoing the zone the GPX test sets.
		TimeZone.setDefault(null);
	}

	/** Three fixes (two points kept), Salir, "Sí", this file dialog button; waits for the file thread. */
	static Dialog exportar(String tipo, int boton) throws Exception {
		// The export type is "0" for KML and "1" for GPX, as the two export tests show.
		abrir(true, "exportar", true, "exportar_tipo", tipo);
		ent.findViewById(R.id.btnStart).performClick();
		// Three fixes 0.001° of latitude apart and a minute apart. Only the second and third
		// appear as points in the exported file.
		fix(40, 5, 0); fix(40.001, 5, 60); fix(40.002, 5, 120);
		salir(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Exportar ruta", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		pulsar(boton);
		Dialog pd = ShadowDialog.getLatestDialog();
		// The file is written on another thread and the screen finishes only after that. This
		// polls every 10 ms, up to about 10 s of real time, while running the main looper, then
		// idles once more for the final posts.
		for (int i = 0; i < 1000 && !ent.isFinishing(); i++) { Thread.sleep(10); esperar(0); }
		esperar(0);
		cerrado();
		return pd;
	}

	static Document leer(String ext) throws Exception {
		// Exactly one file with the extension must exist, so a stray or missing export fails here.
		File[] fs = CARPETA.listFiles((d, n) -> n.endsWith(ext));
		assertEquals(1, fs.length);
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fs[0]);
	}

	@Test
	public void exportaKml() throws Exception {
		Dialog pd = exportar("0", AlertDialog.BUTTON_POSITIVE);
		assertEquals("Guardando ruta", shadowOf(pd).getTitle());
		// The progress dialog must be gone once saving finishes.
		assertFalse(pd.isShowing());
		Document kml = leer(".kml");
		NodeList marcas = kml.getElementsByTagName("Placemark"), coords = kml.getElementsByTagName("coordinates");
		assertEquals(3, marcas.getLength());
		String[] nombres = {"Salida", "1", "Path"}, puntos = {"-3.0, 40.001, 600.0", "-3.0, 40.002, 600.0"};
		// The second child node of each Placemark holds its name: the start marker, the numbered
		// point, then the track.
		for (int i = 0; i < 3; i++) assertEquals(nombres[i], marcas.item(i).getFirstChild().getNextSibling().getTextContent());
		for (int i = 0; i < 2; i++) assertEquals(puntos[i], coords.item(i).getTextContent().trim());
		assertEquals("Waypoints", marcas.item(1).getParentNode().getFirstChild().getNextSibling().getTextContent());
		// The track lists both points as comma-separated triples without spaces, split on
		// whitespace, unlike the ", " form in the point placemarks.
		assertArrayEquals(new String[] {"-3.0,40.001,600.0", "-3.0,40.002,600.0"}, coords.item(2).getTextContent().trim().split("\\s+"));
	}

	@Test
	public void exportaGpxNoEscribeNadaYSinTarjetaAvisa() throws Exception {
		// New York is several hours behind UTC, so a local time written with a "Z" would fall
		// outside the range checked below.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// Truncated to whole seconds because the format has no milliseconds; for example, 1234567
		// ms becomes 1234000.
		long antes = System.currentTimeMillis() / 1000 * 1000;
		exportar("1", AlertDialog.BUTTON_POSITIVE);
		Document gpx = leer(".gpx");
		assertEquals(2, gpx.getElementsByTagName("trkpt").getLength());
		// Metadata and point times are UTC, as their "Z" says.
		SimpleDateFormat utc = new SimpleDateFormat("y-M-d'T'H:m:s'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		NodeList t = gpx.getElementsByTagName("time");
		// Three time elements: the metadata plus one per track point.
		assertEquals(3, t.getLength());
		for (int i = 0; i < 3; i++) {
			long ms = utc.parse(t.item(i).getTextContent()).getTime();
			assertTrue(t.item(i).getTextContent(), ms >= antes && ms <= System.currentTimeMillis());
		}

		borrar();
		tarjeta();
		// Refusing the export dialog must leave the storage folder uncreated.
		exportar("0", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(CARPETA.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, accepting shows a toast instead of a file, and the returned
		// progress dialog is not showing.
		assertFalse(exportar("0", AlertDialog.BUTTON_POSITIVE).isShowing());
		assertEquals("No se ha podido crear el fichero de la ruta", ShadowToast.getTextOfLatestToast());
	}

	/** Answers the screen's TTS check. */
	static void comprobacionTts(int resultado) {
		// The screen starts the engine's data check as an activity; its result is fed back as the
		// activity result.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, i.getAction());
		shadowOf(ent).receiveResult(i, resultado, null);
		esperar(0);
	}

	@Test
	public void avisoPorDistancia() {
		// Distance mode with a 1000 m step. Fixes at 0, 0.005° and 0.01° are about 0, 556 and 1112
		// m, so only the third crosses 1000 m.
		abrir(true, "tts", true, "tts_seleccion_modo", "1", "tts_modo_distancia", "1000", "datos_tts_vel_media", true);
		comprobacionTts(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		ent.findViewById(R.id.btnStart).performClick();
		// The two minutes in the spoken text come from this wait on the chronometer. 1.112 km in 2
		// minutes gives 33.36 km/h, spoken as "33 coma 3".
		esperar(120);
		fix(40, 5, 0); fix(40.005, 5, 60);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertNull(tts.getLastSpokenText());
		fix(40.01, 5, 120);
		assertEquals("Tiempo transcurrido: 2 minutos. Distancia recorrida: 1 coma 1 kilómetros. "
				+ "Velocidad media: 33 coma 3 kilómetros por hora.", tts.getLastSpokenText());
	}

	@Test
	public void avisoPorTiempoEnMillasYFalloDeLaComprobacion() {
		// Time mode every 60000 ms, in miles, reporting pace. Nothing is spoken after 60 s, and
		// the report comes after 61 s. The 0.691 mi is spoken as "0 coma 6" and the 1.447 min/mi
		// pace as "1 coma 4", so the second decimal is dropped, not rounded.
		abrir(true, "tts", true, "tts_modo_tiempo", "60000", "datos_tts_vel_media", true, "unidadesMedida", false, "ritmo", true);
		comprobacionTts(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		ent.findViewById(R.id.btnStart).performClick();
		fix(40, 5, 0); fix(40.01, 5, 60);
		esperar(60);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertNull(tts.getLastSpokenText());
		esperar(1);
		assertEquals("Tiempo transcurrido: 1 minuto. Distancia recorrida: 0 coma 6 millas. "
				+ "Ritmo medio: 1 coma 4 minutos por milla.", tts.getLastSpokenText());

		abrir(true);
		// A failed data check asks about speech synthesis, and answering no turns the "tts"
		// setting off.
		comprobacionTts(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		assertEquals("Síntesis de voz", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		pulsar(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(Prefs.getSharedPreferences(ent).getBoolean("tts", true));
	}

	@Test
	public void publicarEnFacebookCancelarYError() throws Exception {
		abrir(true, "facebook", true);
		ent.findViewById(R.id.btnStart).performClick();
		esperar(5);
		fix(40, 5, 0); fix(40.001, 5, 60);
		// The expected description is built from the chronometer text read before leaving, because
		// the clock keeps running.
		String texto = "0.111 Km. en " + ((TextView) ent.findViewById(R.id.chrono)).getText();
		salir(AlertDialog.BUTTON_POSITIVE);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		cerrado();
		// Each call builds a fresh posting screen from the same intent, so each of the three cases
		// starts clean.
		Supplier<PublicarResultado> publicar = () -> Robolectric.buildActivity(PublicarResultado.class, i).setup().get();
		PublicarResultado pr = publicar.get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		esperar(0);
		String adjunto = ShadowLog.getLogsForTag("Facebook").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("stream.publish attachment = ")).findFirst().get();
		// 28 is the length of the "stream.publish attachment = " prefix, leaving just the JSON.
		JSONObject json = new JSONObject(adjunto.substring(28));
		assertEquals("He recorrido: ", json.getString("caption"));
		assertEquals(texto, json.getString("description"));
		assertEquals("Pulicado en Facebook correctamente", ShadowToast.getTextOfLatestToast());
		assertTrue(pr.isFinishing());

		// Cancelling must not add any log line under that tag, which shows nothing was sent.
		int n = ShadowLog.getLogsForTag("Facebook").size();
		pr = publicar.get();
		pulsar(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(pr.isFinishing());
		assertEquals(n, ShadowLog.getLogsForTag("Facebook").size());

		pr = publicar.get();
		// The error callback shows a dialog, and accepting it closes the screen.
		pr.onFacebookError(new FacebookError("sin red"));
		assertEquals("Error al publicar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		pulsar(AlertDialog.BUTTON_POSITIVE);
		assertTrue(pr.isFinishing());
	}
}
