/*
 * Runs a cycling session as an Android service: it takes location fixes, adds up distance, top
 * speed and estimated calories while the session is not paused, and stores each accepted point in
 * SQLite under a route row created at startup. Formatted values go to the listener in SEL and
 * positions go to the map listener in SAML. Commands arrive through mensajeAServicio: starting the
 * chronometer unpauses tracking, and stopping it pauses and clears the reference fix. Other
 * commands save or delete the route summary, export the points to a KML or GPX file, or set up
 * spoken reports. Both static listeners must be set before fixes or ticks arrive, since they are
 * called without checks.
 */
package com.obdenor.CyclingTrainer;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.Toast;

import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;
import com.obdenor.CyclingTrainer.Enumerados.op_crono;
import com.obdenor.CyclingTrainer.Enumerados.tipoMA;
import com.obdenor.CyclingTrainer.Enumerados.tipoMM;
import com.obdenor.CyclingTrainer.Enumerados.tipoMS;
import com.obdenor.CyclingTrainer.ExportarArchivo.ExportarArchivo;
import com.obdenor.CyclingTrainer.ExportarArchivo.ExportarGPX;
import com.obdenor.CyclingTrainer.ExportarArchivo.ExportarKML;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServicioEntrenamiento extends Service implements LocationListener, 
			EntrenamientoListener, GpsStatus.Listener, OnInitListener {

	private final String TAG = "SERVICIO ENTRENAMIENTO";
	private LocationManager loc_mgr;
	/**
	 * Minimum time in milliseconds between GPS updates once a first fix is reached; it comes from
	 * the frec_GPS preference and is 20000 by default.
	 */
	private long frec_ref;
	/**
	 * True shows kilometres; false converts to miles by dividing kilometres by 1.609344.
	 */
	private boolean unidades;
	/**
	 * Reference fix for the next distance step; it is null until the first fix after a start, and
	 * a stop resets it to null.
	 */
	private Location ultima_loc;
	/**
	 * Accumulated distance in metres, the unit returned by Location.distanceTo.
	 */
	private double distancia;
	private Chronometer crono;
	/**
	 * Highest instantaneous speed seen, in km/h (metres per second times 3.6).
	 */
	private double velocidadMax;
	/**
	 * When true, speed is shown and spoken as pace instead of km/h or mph.
	 */
	private boolean ritmo = false;
	private SharedPreferences sharedPreferences;
	private static final String NOMBRE_SHARED_PREFS = "com.obdenor.CyclingTrainer";
	private boolean inicioAsistido;
	/**
	 * Stays true until a START command; while it is true no fixes are counted and the tick
	 * runnable stops reposting itself.
	 */
	private boolean pausado = true;
	/**
	 * Set after the first GPS fix so that the provider switch in onGpsStatusChanged happens once.
	 */
	private boolean localizado = false;
	private DecimalFormat dosDecimales;
	private DecimalFormat tresDecimales;
	// Variables relacionadas con la entrada a la BBDD para la ruta
	private SQLiteDatabase db;
	private SQLiteOpenHelper dboh;
	/**
	 * Row id of the route inserted by addRuta; every stored point and the saved summary refer to
	 * it.
	 */
	private long idRuta;
	// Variables relacionadas con el gasto de calorias
	private int indicePeso;
	private int indiceVelocidad;
	/**
	 * Energy spent per hour. Rows are weight bands (below 65, 65-74, 75-84, 85 and up), and
	 * columns are speed bands in km/h (below 19, 19-22.5, 22.5-25.5, 25.5-32, 32 and up).
	 */
	private double[][] calorias = new double[][] {	{354, 472, 590, 708, 944}, 
												{422, 563, 704, 844, 1126}, 
												{490, 654, 817, 981, 1308}, 
												{558, 745, 931, 1117, 1489}};
	private double caloriasTotales = 0;
	private int peso;
	// Variables relacionadas con el TTS
	private TextToSpeech mTts;
	private boolean TTSActivado = false;
	private int modoTTS;
	/**
	 * Number of the next announcement. A report fires once elapsed time or distance passes the
	 * interval times this count, so the count starts at 1.
	 */
	private int repeticionesTTS;
	private int tiempoTTS;
	private int distanciaTTS;
	private boolean incluirDistancia;
	private boolean incluirTiempo;
	private boolean incluirVelocidadMedia;
	// Variables relacionadas con la creacion del fichero
	private int tipoFichero;
	private ExportarArchivo fichero;
	// Variables relacionadas con el cronometro
	private boolean cronoIniciado = false;
	private final Handler reloj = new Handler();
	/**
	 * Runs the tick listener once per second; returning without reposting while paused ends the
	 * loop until the next START.
	 */
	private final Runnable tic = new Runnable() {
		public void run() {
			if (pausado) return;
			crono.getOnChronometerTickListener().onChronometerTick(crono);
			reloj.postDelayed(this, 1000);
		}
	};

	/**
	 * Static so the activity and map can register without binding; the fields are shared by every
	 * instance and cleared in onDestroy.
	 */
	public static ServicioEntrenamientoListener SEL;
	public static ServicioAMapaListener SAML;


	public static void setUpdateListener(ServicioEntrenamientoListener listener) {
		SEL = listener;
	}
	
	public static void setUpdateListener(ServicioAMapaListener aml) {
		SAML = aml;
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; commands reach mensajeAServicio through the listener
		// registered with Entrenamiento in onCreate.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Leemos los datos de las SharedPreferences
		sharedPreferences = getSharedPreferences(NOMBRE_SHARED_PREFS, MODE_PRIVATE);
		frec_ref = sharedPreferences.getInt("frec_GPS", 20000);
		unidades = sharedPreferences.getBoolean("unidadesMedida", true);
		inicioAsistido = sharedPreferences.getBoolean("inicioAsistido", true);
		distancia = 0.0;
		ultima_loc = null;
		// The weight is stored as a string preference, so text that is not an integer throws
		// NumberFormatException here. Example: 70 is below 75, so indicePeso is 1.
		peso = new Integer(sharedPreferences.getString("peso", "70"));
		if (peso < 65) indicePeso = 0;
		else if (peso < 75) indicePeso = 1;
		else if (peso < 85) indicePeso = 2;
		else indicePeso = 3;
		ritmo = sharedPreferences.getBoolean("ritmo", false);
		loc_mgr = (LocationManager) getSystemService(LOCATION_SERVICE);
		Entrenamiento.setMensajeroListener(this);
		// Updates start with no minimum time or distance so the first fix comes quickly;
		// onGpsStatusChanged slows them to frec_ref afterwards.
		loc_mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, 
				this);
		// With assisted start, network positions also feed onLocationChanged until the first GPS
		// fix replaces all updates.
		if (inicioAsistido)
			loc_mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
					0, 0, this);
		loc_mgr.addGpsStatusListener(this);
		pausado = true;
		crono = new Chronometer(this);
		crono.setBase(SystemClock.elapsedRealtime());
		crono.setOnChronometerTickListener(new OnChronometerTickListener() {	
			@Override
			public void onChronometerTick(Chronometer cr) {
				// Elapsed milliseconds since the base; the activity is sent the base itself rather
				// than this value.
				long tiempo = SystemClock.elapsedRealtime() - cr.getBase();
				SEL.mensajeAActividad(tipoMA.TIEMPO, crono.getBase());
				
				// Aviso TTS en el modo por tiempo
				if (TTSActivado == true && modoTTS == 0 
						&& tiempo > tiempoTTS * repeticionesTTS) {	
					repeticionesTTS++;
					tts(0);
				}
			}
		});
		dosDecimales = new DecimalFormat("#0.00");
		tresDecimales = new DecimalFormat("#0.000");
		dboh = new MySQLiteOpenHelper(this);
		db = dboh.getWritableDatabase();
		// The helper's onCreate is called directly on each service start, not only when the
		// database is first made.
		dboh.onCreate(db);
		// A failed route insert is only logged, and the service keeps running with whatever idRuta
		// holds.
		try {
			addRuta();
		} catch (Exception e) {
			Log.e(TAG, "Error addRuta: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		loc_mgr.removeUpdates(this);
		loc_mgr.removeGpsStatusListener(this);
		crono.stop();
		// Stops the one-second tick so it does not run after the chronometer and database are
		// released.
		reloj.removeCallbacks(tic);
		// Si el cronometro no se ha iniciado en ningun momento
		// eliminamos la ruta de la base de datos
		if (cronoIniciado == false) 
			db.delete(TABLA_RUTAS, "_idRuta=?", new String[] {String.valueOf(idRuta)});
		db.close();
		dboh.close();
		// Clearing the static listeners drops the references to the activity and map once the
		// service ends.
		SEL = null;
		SAML = null;
		// mTts exists only if a TTS_INSTALADO command arrived.
		if (mTts != null) {
			Log.d(TAG, "cerrando TTS");
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}
	
	public void guardarRuta() {
		try {
			ContentValues valores = new ContentValues();	
			valores.put("distancia", distancia);
			long tiempo = SystemClock.elapsedRealtime() - crono.getBase();
			valores.put("_idRuta", idRuta);
			valores.put("tiempo", tiempo);
			// Metres per millisecond times 3600 gives km/h; for example, 10000 m in 1800000 ms
			// gives 20.
			valores.put("media", distancia / tiempo * 3600);
			valores.put("maxima", velocidadMax);
			valores.put("calorias", caloriasTotales);
			// Actualizamos los datos en la tabla ruta de la BBDD
			db.update(TABLA_RUTAS, valores, "_idRuta=?", new String[] {String.valueOf(idRuta)});
		} catch (Exception e) {
			Log.e(TAG, "Error al guardar ruta en historial: " + e.getMessage());
		}
	}
	
	public void borrarRuta() {
		try {
			// Borramos la ruta para evitar que se guarde en el historial
			db.delete(TABLA_RUTAS, "_idRuta=?", new String[] {String.valueOf(idRuta)});
		} catch (Exception e) {
			Log.e(TAG, "Error al guardar ruta en historial: " + e.getMessage());
		}	
	}
	
	private final String TABLA_RUTAS = "ruta";
	private String tabla_datos_ruta = "datosRutas";
	
	/**
	 * Inserts the route row stamped with the current date and time, keeps its id, and makes sure
	 * the per-point table exists; numeric point values are stored in TEXT columns.
	 */
	private void addRuta() {
		ContentValues values= new ContentValues();
		Date f = new Date();
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String fecha = formato.format(f);
		values.put("fecha", fecha);
		// insert returns the new row id, or -1 if the row could not be added.
		idRuta = db.insert(TABLA_RUTAS, null, values);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabla_datos_ruta + " ( " 	+ 
				""															+
				"_ID INTEGER PRIMARY KEY AUTOINCREMENT, "					+
				"idRuta INTEGER NOT NULL, "									+
				"fecha TEXT NOT NULL, "										+
				"hora TEXT NOT NULL, "										+ 
				"latitud TEXT NOT NULL, "									+
				"longitud TEXT NOT NULL, "									+									
				"altitud TEXT DEFAULT 0, "									+ 
				"velocidad TEXT DEFAULT 0, "								+ 
				"distancia TEXT NOT NULL"									+
				");");			
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Points count only while running and after a reference location exists. The first fix
		// after a start or a continue only sets that reference.
		if (ultima_loc != null && !pausado) {
			// Distance in metres from the reference fix.
			double incDist = location.distanceTo(ultima_loc);
			// Steps under 2 metres are dropped without moving the reference, so slow movement
			// still adds up against the old fix.
			if (incDist < 2) return;
			// Enviamos al mapa el mensaje para que
			// se actualice la localizacion
			SAML.mensajeAMapa(tipoMM.COORD, location);		
			// Antes de sustituir la ultima_loc guardamos la nueva posicion
			// en el historial de la ruta en la BBDD
			ContentValues valores = new ContentValues();
			Date f = new Date();
			SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
			String fecha = formatoFecha.format(f);
			String hora = formatoHora.format(f);
			valores.put("idRuta", idRuta);
			valores.put("fecha", fecha);
			valores.put("hora", hora);
			valores.put("latitud", location.getLatitude());
			valores.put("longitud", location.getLongitude());
			valores.put("altitud", location.getAltitude());
			valores.put("velocidad", location.getSpeed());
			// The stored distance is the total before this step is added.
			valores.put("distancia", distancia);
			db.insert(tabla_datos_ruta, null, valores);
			// Time between the two fixes in milliseconds, taken before the reference is replaced;
			// it weights the calorie step.
			double incTiempo = location.getTime() - ultima_loc.getTime();
			ultima_loc = location;
			distancia += incDist;
			// Conversion del valor de distancia en funcion de las unidades
			if (unidades == false)
				SEL.mensajeAActividad(tipoMA.DISTANCIA, 
						tresDecimales.format((distancia/1000)/1.609344));
			else 
				SEL.mensajeAActividad(tipoMA.DISTANCIA, 
					tresDecimales.format(distancia/1000));

			// getSpeed is in metres per second.
			double velocidad = location.getSpeed();
			if (velocidad * 3.6 > velocidadMax)
				velocidadMax = velocidad * 3.6;
			// Conversion de la velocidad si se muestra como ritmo
			if (ritmo == true) {
				// Conversion del valor de velocidad en funcion de las unidades
				if (unidades == false) {
					// Mostramos la velocidad como ritmo en min/milla
					long min = (long) (1 / (60*velocidad/1609.344));
					long seg = (long) (60 * (1/(60*velocidad/1609.344) - min));
					SEL.mensajeAActividad(tipoMA.VELOCIDAD, 
							new StringBuilder().append(min).append("'").append(seg).append("''").toString());
				}
				else
				{
					// Mostramos la velocidad como ritmo en min/km
					long min = (long) (1 / (60*velocidad/1000));
					long seg = (long) (60 * (1/(60*velocidad/1000) - min));
					SEL.mensajeAActividad(tipoMA.VELOCIDAD, 
							new StringBuilder().append(min).append("'").append(seg).append("''").toString());
				}
			}
			else {
				// Conversion del valor de velocidad en funcion de las unidades
				if (unidades == false)
					SEL.mensajeAActividad(tipoMA.VELOCIDAD, 
							dosDecimales.format((velocidad * 3.6)/1.609344));
				else
					SEL.mensajeAActividad(tipoMA.VELOCIDAD, 
							dosDecimales.format(velocidad * 3.6));
			}
			
			// Conversion velocidad para el calculo de calorias
			if (3.6*velocidad < 19.00)	 		indiceVelocidad = 0;
			else if (3.6*velocidad < 22.50)		indiceVelocidad = 1;
			else if (3.6*velocidad < 25.50)		indiceVelocidad = 2;
			else if (3.6*velocidad < 32.00)		indiceVelocidad = 3;
			else indiceVelocidad = 4;				
			// Hourly rate times hours elapsed: 70 kg at 20 km/h uses 563, and a 10000 ms step adds
			// 563*10000/3600000, about 1.56.
			caloriasTotales += calorias[indicePeso][indiceVelocidad] * incTiempo / 3600000;
			SEL.mensajeAActividad(tipoMA.ENERGIA, 
					Long.toString(Math.round(caloriasTotales)));
			
			// Distance mode: with distanciaTTS at 2000, reports fire after 2 km, 4 km and so on;
			// distancia stays in metres whatever the display units.
			if (TTSActivado == true && modoTTS == 1 && distancia > distanciaTTS * repeticionesTTS){
				repeticionesTTS++;
				tts(0);
			}
		} else if(!pausado) {
			ultima_loc = location;
			SAML.mensajeAMapa(tipoMM.COORD, location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {	}
	@Override
	public void onProviderEnabled(String provider) {	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {	}

	@Override
	public void mensajeAServicio(tipoMS t, Object arg) {
		switch (t) {
			case CRONOMETRO:
				// De forma general operaciones sobre el cronometro sin gestion
				// del valor de la base
				if (((op_crono) arg).equals(op_crono.START)) {
					pausado = false;
					crono.start();
					cronoIniciado = true;
					// A Chronometer only ticks while it is shown. This one has no window, so tic
					// runs the tick listener every second until the chronometer is paused.
					reloj.removeCallbacks(tic);
					// The removal just above keeps repeated STARTs from running two tick loops at
					// once.
					reloj.postDelayed(tic, 1000);
				} else if (((op_crono) arg).equals(op_crono.STOP)) {
					pausado = true;
					crono.stop();
					// Clearing the reference means the first fix after a resume only re-anchors,
					// so ground covered while paused is not counted.
					ultima_loc = null;
				}
				break;
			case BASE:
				// Replaces the chronometer base with the caller's value; every elapsed time here
				// is measured from it.
				crono.setBase((Long) arg);
				break;
			case FICHERO_GUARDAR:
				if ((Boolean) arg) {
					// exportar_tipo 0 selects KML and 1 selects GPX.
					tipoFichero = new Integer(
							sharedPreferences.getString("exportar_tipo", "0"));
					if (tipoFichero == 0) {
						fichero = new ExportarKML();
					} else if (tipoFichero == 1) {
						fichero = new ExportarGPX();
					}
					fichero.inicializa();
					boolean ficheroCreado = fichero.getEstado();
					// A failed creation only shows a toast; writing still proceeds. This runs on the
					// file thread, which has no Looper, so the toast is shown from the main thread.
					if (ficheroCreado == false) 
						reloj.post(new Runnable() { public void run() {
						Toast.makeText(ServicioEntrenamiento.this, getResources().getString(R.string.errorFichero), 
								Toast.LENGTH_LONG).show(); } });
					// Escribimos la lista de Waypoints
					String[] columnas = new String[] {"_ID", "fecha", "hora", "latitud", "longitud", "altitud"};
					// The points are read twice, once for the waypoint list and once for the
					// track, each time with a new cursor that the walker closes.
					Cursor c = getRuta(columnas, "idRuta = " + idRuta);
					recorrerWaypoints(c);
					fichero.finWaypoints();
					// Escribimos los puntos de la ruta
					c = getRuta(columnas, "idRuta = " + idRuta);
					recorrerRuta(c);
					fichero.cierraFichero();
					SEL.mensajeAActividad(tipoMA.FICHERO_COMPLETADO, null);
					fichero = null;
				}
				break;
			case TTS_INSTALADO:
				// onInit runs later, when the engine is ready, and sets the Spanish locale.
				mTts = new TextToSpeech(this, this);
				TTSActivado = sharedPreferences.getBoolean("tts", false);
				// Obtenemos las opciones del TTS
				repeticionesTTS = 1;
				modoTTS = new Integer(sharedPreferences.getString("tts_seleccion_modo", "0"));
				// Default intervals are 900000 ms (15 minutes) for time mode and 2000 m for
				// distance mode.
				tiempoTTS = new Integer(sharedPreferences.getString("tts_modo_tiempo", "900000"));
				distanciaTTS = new Integer(sharedPreferences.getString("tts_modo_distancia", "2000"));
				incluirDistancia = sharedPreferences.getBoolean("datos_tts_distancia", true);
				incluirTiempo = sharedPreferences.getBoolean("datos_tts_tiempo", true);
				incluirVelocidadMedia = sharedPreferences.getBoolean("datos_tts_vel_media", false);
				break;
			case ID_RUTA:
				SEL.mensajeAActividad(tipoMA.ID_RUTA, idRuta);
				break;
			case GUARDA_RUTA:
				if ((Boolean) arg) {
					guardarRuta();
				} else {
					borrarRuta();
				}
				break;
		}
	}

	/**
	 * Queries the per-point table with a raw where clause; callers pass the route filter as text.
	 */
	public Cursor getRuta(String[] columnas, String where) {
		return  db.query(tabla_datos_ruta, columnas, where, null, "", "", "");
	}
    
    /**
     * Column indexes follow the columnas array used by the caller: 1 fecha, 2 hora, 3 latitud, 4
     * longitud, 5 altitud; _ID at index 0 is not written.
     */
    private void recorrerWaypoints(Cursor cursor) {
    	while (cursor.moveToNext()) {
    		String fecha = cursor.getString(1); 
    		String hora = cursor.getString(2);
    		String latitud = cursor.getString(3);
    		String longitud = cursor.getString(4);
    		String altitud = cursor.getString(5);
    		fichero.escribeWaypoint(fecha, hora, latitud, longitud, altitud);
		}
		cursor.close();
    }
    
    /**
     * Writes the same points as track coordinates, using only indexes 3 to 5, then closes the
     * cursor.
     */
    private void recorrerRuta(Cursor cursor) {
    	while (cursor.moveToNext()) {
    		String latitud = cursor.getString(3);
    		String longitud = cursor.getString(4);
    		String altitud = cursor.getString(5);
    		fichero.escribeCoordenada(latitud, longitud, altitud);
    	}
		cursor.close();
    }

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Reports are spoken in Spanish; missing language data or a failed engine start is
			// reported to the activity as ERROR_TTS.
			Locale loc = new Locale("es", "ES");
			int result = mTts.setLanguage(loc);
			if (result == TextToSpeech.LANG_MISSING_DATA 
				|| result == TextToSpeech.LANG_NOT_SUPPORTED) 
					SEL.mensajeAActividad(tipoMA.ERROR_TTS, null);
		} else {
			SEL.mensajeAActividad(tipoMA.ERROR_TTS, null);
		}
	}

	/**
	 * Builds one spoken report from elapsed time, distance and average speed or pace, according to
	 * the include flags. Only code 0 produces speech, and nothing is said unless TTS is enabled.
	 */
	protected void tts(int cod) {
		double velo = 0.0;
		// This local shadows the ritmo field, which is read below as this.ritmo.
		double ritmo = 0.0;
		String txt = "";
		
		long tiempo = SystemClock.elapsedRealtime() - crono.getBase();
		// Distance in metres, or in thousandths of a mile when the units are miles.
		double recorrido = unidades ? distancia : distancia / 1.609344;
		
		if (TTSActivado == true) {
			switch(cod) {
				case 0:
					if (incluirTiempo == true) {
						txt = txt + getResources().getString(R.string.tts_tiempo_transcurrido);
						// Integer division truncates: 5400000 ms gives 1 hour, then 90 - 60 = 30
						// minutes.
						int horas = Math.round(tiempo / (60 * 60 * 1000));
						int minutos = Math.round(tiempo / (60 * 1000)) - (horas * 60);
						if (horas > 0 && horas < 2)
							txt = txt + horas + getResources().getString(R.string.tts_hora);
						else if (horas > 0)
							txt = txt + horas + getResources().getString(R.string.tts_horas);
						
						if (minutos > 0 && minutos < 2)
							txt = txt + minutos + getResources().getString(R.string.tts_minuto);
						else if (minutos > 0)
							txt = txt + minutos + getResources().getString(R.string.tts_minutos);

					}

					if (incluirDistancia == true) {
						txt = txt + getResources().getString(R.string.tts_distancia_recorrida);
						// Whole units plus one tenths digit: 12345 gives 12, and floor(123.45) -
						// 120 = 3, so it is spoken as 12 coma 3.
						int dist = (int) Math.floor(recorrido / 1000);
						int cifraDecimal = (int) (Math.floor(recorrido/100) - dist*10);
						txt = txt +	dist + getResources().getString(R.string.tts_coma) + cifraDecimal;
						if (unidades == false)
							txt = txt +	getResources().getString(R.string.tts_millas);
						else
							txt = txt +	getResources().getString(R.string.tts_kilometros);
					}

					if (incluirVelocidadMedia == true) {
						if(this.ritmo == true) {
							txt = txt + getResources().getString(R.string.tts_ritmo_medio); 
							// Milliseconds per metre equals seconds per kilometre, so dividing by
							// 60 gives minutes per unit; 1800000 ms over 10000 m is 3.0. The digit
							// after the comma is tenths of a minute.
							ritmo = (tiempo / (recorrido * 60));
							int velo_unidades  = (int) Math.floor(ritmo);
							txt = txt +
								velo_unidades + getResources().getString(R.string.tts_coma) +
								(int) Math.floor(((ritmo - velo_unidades) * 10));
							if (unidades == false)
								txt = txt +	getResources().getString(R.string.tts_min_mi); 
							else
								txt = txt +	getResources().getString(R.string.tts_min_km);
						} else {
							txt = txt + getResources().getString(R.string.tts_velocidad_media); 
							// Same conversion as the saved average: 10000 m in 1800000 ms gives
							// 20.0.
							velo = (recorrido / tiempo) * 3600;
							int velo_unidades  = (int) Math.floor(velo);
							txt = txt +
								velo_unidades + getResources().getString(R.string.tts_coma) +
								(int) Math.floor(((velo - velo_unidades) * 10));
							if (unidades == false)
								txt = txt +	getResources().getString(R.string.tts_mph); 
							else
								txt = txt +	getResources().getString(R.string.tts_kmh);
						}
					}
					// QUEUE_FLUSH drops any report still being spoken.
					mTts.speak(txt, TextToSpeech.QUEUE_FLUSH, null);
					break;
			}	
		}
	}

	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				if (localizado == false) {
					// After the first fix, all updates, network ones included, are replaced by GPS
					// updates at least frec_ref ms apart; localizado limits this to one switch.
					loc_mgr.removeUpdates(this);
					loc_mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
							frec_ref, 0, this);
					localizado = true;
				}
				break;
		}
	}

}
