/*
 * Runs the on-screen side of a training session. It reads preferences to choose distance and speed
 * or pace labels, starts the training service, and then drives it only through messages sent over
 * the static EL listener, while time, speed, distance, energy and the route id come back through
 * mensajeAActividad. The start button is a three-state toggle (start, pause, continue) whose label
 * text is the state the code branches on, and the options menu mirrors that label. An optional
 * countdown presses the button automatically. Leaving a started session goes through dialogs that
 * either keep the route, optionally exporting a file on a worker thread and publishing the result,
 * or delete its database row before stopping the service and closing.
 */
package com.obdenor.CyclingTrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;

/**
 * Implements the service's listener so updates arrive in mensajeAActividad, and Runnable so the
 * file-export thread can run this activity's run().
 */
public class Entrenamiento extends Activity implements	ServicioEntrenamientoListener, Runnable {

	//Variables que guardan la configuración de la ruta
	
	private long idRuta;
	private boolean facebook, unidades, inicioAsistido, pantalla, exportarFichero, ritmo;								//Si se desea publicar el resultado en facebook o no.
	/**
	 * Read from preferences in onCreate; zero means no countdown is created, and every use of cdt
	 * here is guarded by autostart != 0.
	 */
	private static int autostart=0;							//Segundos que se desean para iniciar el crono de manera automática.
	/**
	 * Elapsed chronometer time in ms at the last pause; subtracted from the current time to
	 * rebuild the base on resume, and zero before the first start.
	 */
	private long tiempoPausado;
	private boolean cronoIniciado   = false; 				//Se marca a true tras haber iniciado el cronometro
	private boolean servicioLanzado = false;
	/**
	 * True only until the first onResume, so the GPS and network dialogs are skipped the first
	 * time the screen appears.
	 */
	private boolean inicializando	= true;
	private boolean TTSActivado;
	private boolean TTSInstalado    = false;				//TTS = Text To Speech
	private final int COMPROBAR_TTS_INSTALADO = 999;
	private final int INSTALACION_TTS = 777;
	
	/**
	 * Set once the TTS check returns, with either result, so later resumes do not launch the check
	 * again.
	 */
	private boolean TTSComprobado = false;
	private boolean gpsActivado=false;
	private boolean redActivado=false;
	
	private LocationManager loc_mgr; 						//Gestor de ubicaciones y GPS.
	private Context cntx;									//Contexto de la aplicación
	private Thread thread;									//Hilo para guardado del fichero
	private Dialog pd;										//Diálogo de progreso para guardado del fichero
	private TextView txtDistancia;							//TextView donde se pintará la distancia recorrida
	private TextView unidadesDistancia;						//TextView donde se pintarán las unidades de distancia actuales
	private TextView txtEnergia;							//TextView donde se pintará la energía consumida
	private TextView txtVelocidad;							//TextView donde se pintará la velocidad
	private TextView txtVelocidadTitulo;					//TextView donde se marcará el concepto de ritmo o velocidad
	private TextView unidadesVelocidad;						//TextView donde se pintarán las unidades de velocidad
	private Chronometer crono;								//Crono que se pintará en el layout
	private SharedPreferences sharedPreferences;			//Preferencias de aplicación
	
	/**
	 * Set through setMensajeroListener; every command from this activity goes through it, so it
	 * must be set before any button, menu or TTS result uses it.
	 */
	public static EntrenamientoListener EL;					//Interfaz para enviar mensajes al servicio
	private static final String NOMBRE_SHARED_PREFS = "com.obdenor.CyclingTrainer";
	private static final String TAG = "ENTRENAMIENTO";
	/**
	 * Static so the countdown callbacks can press it; its label text also serves as the running or
	 * paused state.
	 */
	private static Button btnStart; 						//Botón que iniciará y detendrá el crono.
	private static CountDownTimer cdt; 						//Temporizador para autostart
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			             WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		
		setContentView(R.layout.entrenamiento);
		sharedPreferences = this.getSharedPreferences(NOMBRE_SHARED_PREFS,Context.MODE_WORLD_READABLE);
		
		//Seteamos el flag para impedir el apagado de la pantalla durante el entrenamiento.
		View view = findViewById(R.id.entrenamiento);   
		txtDistancia = (TextView) findViewById(R.id.distancia);
		unidadesDistancia = (TextView) findViewById(R.id.unidadesDistancia);
		txtVelocidad = (TextView) findViewById(R.id.velocidad);
		txtVelocidadTitulo = (TextView) findViewById(R.id.velocidad_titulo);
		unidadesVelocidad = (TextView) findViewById(R.id.unidadesVelocidad);
		txtEnergia = (TextView) findViewById(R.id.energia);
		crono = (Chronometer) findViewById(R.id.chrono);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); //Forzamos tamaño de texto en botón a 20sp
		
		//Obtención de cada una de las preferencias para la carrera
		ritmo = sharedPreferences.getBoolean("ritmo", false); 
		pantalla = sharedPreferences.getBoolean("pantalla", true);
		view.setKeepScreenOn(pantalla);
		// The preference is stored as a string; a non-numeric value makes this constructor throw
		// NumberFormatException.
		autostart = new Integer (sharedPreferences.getString("autostart", "15"));
		unidades = sharedPreferences.getBoolean("unidadesMedida", true);
		inicioAsistido = sharedPreferences.getBoolean("inicioAsistido", true);
		facebook = sharedPreferences.getBoolean("facebook", true);
		exportarFichero = sharedPreferences.getBoolean("exportar", true);
		tiempoPausado=0;
		
		if (ritmo) {
			if (!unidades){
				unidadesDistancia.setText(R.string.millas_abrev);
				unidadesVelocidad.setText(R.string.millas_ritmo_abrev);
			} else {
				unidadesDistancia.setText(R.string.km_abrev);
				unidadesVelocidad.setText(R.string.km_ritmo_abrev);
			}
			txtVelocidadTitulo.setText(R.string.ritmo_titulo);
		} else {
			if (!unidades){
				unidadesDistancia.setText(R.string.millas_abrev);
				unidadesVelocidad.setText(R.string.millas_veloc_abrev);
			} else {
				unidadesDistancia.setText(R.string.km_abrev);
				unidadesVelocidad.setText(R.string.km_veloc_abrev);
			}
			txtVelocidadTitulo.setText(R.string.velocidad_titulo);
		}
		
		txtDistancia.setText("0.000");	
		txtVelocidad.setText("0");
		loc_mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE); //Inicializamos el gestor de ubicaciones
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Seteamos la orientación de la aplicación a orientación retrato
		
		if (autostart != 0){
			btnStart.setText(""+ getResources().getText(R.string.autostart)+autostart);
			
			// Counts down autostart seconds in one-second ticks; for 15 it runs 15000 ms, and the
			// label shows the remaining ms divided by 1000 and truncated, so 14980 ms shows 14.
			cdt = new CountDownTimer(autostart*1000, 1000) {
				
				//Método que se invocará cada segundo cuando el autostart esté activado, para
				//indicarnos cuantos segundos faltan para el inicio del entrenamiento.
				public void onTick(long millisUntilFinished) {
					btnStart.setText(""+ getResources().getText(R.string.autostart)
										+(int)(millisUntilFinished/1000));
				}
				
				//Método que se ejecutará cuando se cumplan los segundos de autostart.
				
				public void onFinish() {
					// Goes through the same GPS check and start path as a manual tap.
					btnStart.performClick();
				}
			};
			
		} else btnStart.setText(""+getResources().getText(R.string.btn_start_iniciar));
		
		// Kept so the anonymous dialog listeners can reach this activity both as a Context and as
		// the Runnable for the file thread.
		cntx=this;							
	}

	@Override
	public void onDestroy() {
		// cdt exists only when autostart is non-zero. The service started in onResume is stopped
		// whether or not GPS was on.
		if (autostart!=0) cdt.cancel();
		stopService();
		super.onDestroy();
	}
	
	@Override
	public void onPause() { 
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Providers are rechecked on every resume because the user may be returning from the
		// location settings screen that the dialogs open.
		gpsActivado = loc_mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		redActivado = loc_mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// At most one dialog per resume: GPS takes priority, and the network dialog appears only
		// when assisted start is on.
		if (inicializando) inicializando=false;
		else if (!inicializando && gpsActivado==false) mostrarDialogoGPS();
			else if(!inicializando && inicioAsistido==true && redActivado==false) mostrarDialogoRed();
		//Comprobación del sistema TTS
		TTSActivado = sharedPreferences.getBoolean("tts", true); 
		if (TTSActivado==true && TTSComprobado==false) comprobarSistemaTTS();  
		
		// Starts the service and registers this activity as its listener so its updates reach
		// mensajeAActividad.
		if (servicioLanzado==false){
			lanzarServicio();
			ServicioEntrenamiento.setUpdateListener(this);
		}
		// Restarts the countdown from its full length each time the screen resumes before the
		// session has begun.
		if (cronoIniciado==false && autostart!=0) cdt.start();		
	}
		
	private void comprobarSistemaTTS() {
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// The answer comes back to onActivityResult under COMPROBAR_TTS_INSTALADO.
		startActivityForResult(checkIntent, COMPROBAR_TTS_INSTALADO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A passing check tells the service that TTS is available; a failing one offers
		// installation, and the return from the install activity triggers a fresh check.
		if (requestCode == COMPROBAR_TTS_INSTALADO) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				TTSInstalado = true;	
				EL.mensajeAServicio(Enumerados.tipoMS.TTS_INSTALADO,TTSInstalado);
				TTSComprobado=true;
			} else {
				TTSComprobado=true;
				mostrarDialogoErrorTTS(); 
			}
		} else if (requestCode == INSTALACION_TTS) comprobarSistemaTTS();  
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_entrenamiento, menu);
		// The first menu item mirrors the start button: start before the session, continue while
		// paused and pause while running, judged by the button's label text.
		if (!cronoIniciado) {
			MenuItem item = menu.getItem(0);
			item.setIcon(R.drawable.comenzar);
			item.setTitle(R.string.menu_entrenamiento_comenzar);
		} else if (cronoIniciado && btnStart.getText().equals(getResources().getString(R.string.btn_start_continuar))) {
			MenuItem item = menu.getItem(0);
			item.setIcon(R.drawable.comenzar);
			item.setTitle(R.string.menu_entrenamiento_continuar);
		} else if (cronoIniciado && btnStart.getText().equals(getResources().getString(R.string.btn_start_pausar))){
			MenuItem item = menu.getItem(0);
			item.setIcon(R.drawable.pausar);
			item.setTitle(R.string.menu_entrenamiento_pausar);
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Same choice as in onCreateOptionsMenu, repeated here so the item follows the current
		// state each time the menu opens.
		if (!cronoIniciado) {
			MenuItem item = menu.getItem(0);
			item.setIcon(R.drawable.comenzar);
			item.setTitle(R.string.menu_entrenamiento_comenzar);
		} else if (cronoIniciado && btnStart.getText().equals(getResources().getString(R.string.btn_start_continuar))) {
			MenuItem item = menu.getItem(0);
			item.setIcon(R.drawable.comenzar);
			item.setTitle(R.string.menu_entrenamiento_continuar);
		} else if (cronoIniciado && btnStart.getText().equals(getResources().getString(R.string.btn_start_pausar))){
			MenuItem item = menu.getItem(0);
			item.setIcon(R.drawable.pausar);
			item.setTitle(R.string.menu_entrenamiento_pausar);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=true;
		switch (item.getItemId()){
			case R.id.menu_entrenamiento_comenzar:					
				// Goes through the button so the menu and the button share one state machine.
				btnStart.performClick();
				break;
			case R.id.menu_entrenamiento_salir:
				// A running session is paused first so the chronometer stops before the exit
				// choice.
				if (btnStart.getText().equals(getResources().getString(R.string.btn_start_pausar))) 
					btnStart.performClick();
				if (cronoIniciado==true) mostrarDialogoSalir();
				else { 								
					// Nothing was recorded, so the route row whose id arrived as ID_RUTA in
					// mensajeAActividad is deleted before closing.
					EL.mensajeAServicio(Enumerados.tipoMS.ID_RUTA,null);
					SQLiteOpenHelper dboh = new MySQLiteOpenHelper(cntx);
					SQLiteDatabase db = dboh.getWritableDatabase();
					db.delete("ruta", "_idRuta=?",new String[]{String.valueOf(idRuta)});
					db.close();
					dboh.close();
					stopService();
					finish();
				}
				break;
			default:
				handled=false;
				break;
		}
		return handled;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once started, Back and Search are consumed so the session can only be left through the
		// menu's exit path.
		if (cronoIniciado && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Yes keeps the route (GUARDA_RUTA) and either moves on to the export question or publishes
	 * and closes; No discards the route row the same way as an unstarted session.
	 */
	protected void mostrarDialogoSalir(){ 
		AlertDialog dialogoSalir = new AlertDialog.Builder(this).create();
		dialogoSalir.setTitle(getResources().getString(R.string.avisoSalir_title));
		dialogoSalir.setMessage(getResources().getString(R.string.avisoSalir_mensaje));
		dialogoSalir.setCancelable(true);
		
		dialogoSalir.setButton(getResources().getString(R.string.avisoSalir_botonSi), 
				new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialogo,int boton){
				if(exportarFichero==true && cronoIniciado==true){
					EL.mensajeAServicio(Enumerados.tipoMS.GUARDA_RUTA,true);
					dialogo.dismiss();
					mostrarDialogoFichero();
				} else {
					EL.mensajeAServicio(Enumerados.tipoMS.GUARDA_RUTA,true);
					// Publishing opens the result screen and closes this one.
					if(facebook==true) publicarFacebookYCerrar();
					finish();
				}									
			}						
		}); dialogoSalir.setButton2(getResources().getString(R.string.avisoSalir_botonNo), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialogo,int boton){		
				EL.mensajeAServicio(Enumerados.tipoMS.ID_RUTA,null);
				SQLiteOpenHelper dboh = new MySQLiteOpenHelper(cntx);
				SQLiteDatabase db = dboh.getWritableDatabase();
				db.delete("ruta", "_idRuta=?",new String[]{String.valueOf(idRuta)});
				db.close();
				dboh.close();
				stopService();
				dialogo.dismiss();
				finish();
			}
		});
		dialogoSalir.show();
	} 
		
	/**
	 * Not cancelable, so the user must decide whether the route file is exported.
	 */
	protected void mostrarDialogoFichero(){ 
		AlertDialog dialogoFichero = new AlertDialog.Builder(this).create();
		dialogoFichero.setTitle(getResources().getString(R.string.avisoFichero_title));
		dialogoFichero.setMessage(getResources().getString(R.string.avisoFichero_mensaje));
		dialogoFichero.setCancelable(false);
		
		dialogoFichero.setButton(getResources().getString(R.string.botonSi), new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialogo,int boton){				
				pd = new Dialog(cntx); //Diálogo de progreso con engranaje giratorio
				pd.setContentView(R.layout.progresospinner);
				pd.setTitle(R.string.guardando_ruta);
				pd.setCancelable(false);
				ImageView img = (ImageView)pd.findViewById(R.id.logospinner);
				img.setImageResource(R.drawable.engranaje_chico);
				// Rotates -3600 degrees around the image centre over 8000 ms, that is ten
				// counter-clockwise turns per cycle, repeating indefinitely.
				RotateAnimation rotation = new RotateAnimation(0,-3600,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
				rotation.setDuration(8000);
				rotation.setRepeatCount(Animation.INFINITE);
				img.startAnimation(rotation);
				pd.show();
				// Runs run() below off the UI thread; completion is signalled through
				// FICHERO_COMPLETADO in mensajeAActividad, which dismisses pd.
				thread = new Thread((Runnable) cntx);				
				thread.start();
			}						
		}); 
		
		dialogoFichero.setButton2(getResources().getString(R.string.botonNo), new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialogo,int boton){									
				// Tells the service not to write the file, then closes either directly or through
				// publishing.
				EL.mensajeAServicio(Enumerados.tipoMS.FICHERO_GUARDAR,false);
				if(facebook==true) publicarFacebookYCerrar();
				else{
					stopService();
					finish();
				}				
			}
		});
		dialogoFichero.show();
	}
	
	@Override
	public void run() {
		try {
			EL.mensajeAServicio(Enumerados.tipoMS.FICHERO_GUARDAR,true);
		} catch (Exception e){
			Log.e(TAG, "Error al lanzar hilo de fichero: "+e.getMessage());
		}
	}

	/**
	 * Handles the start button; the label text decides whether a tap starts, pauses or continues,
	 * and each branch breaks so one tap makes exactly one transition.
	 */
	public void onClick(View v) {
		
		switch (v.getId()){
			case R.id.btnStart:
				// Without GPS nothing starts; the GPS dialog offers the settings screen or closes
				// the session.
				if (loc_mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)==false){
					mostrarDialogoGPS();
					break;
				} if (!cronoIniciado){
					btnStart.setText(R.string.btn_start_pausar);
					if (autostart!=0)cdt.cancel();  
					btnStart.setBackgroundResource(R.drawable.botonrojo);
					EL.mensajeAServicio(Enumerados.tipoMS.CRONOMETRO,Enumerados.op_crono.START);
					cronoIniciado = true;
					// On the first start tiempoPausado is 0, so the base sent is the current time.
					EL.mensajeAServicio(Enumerados.tipoMS.BASE,SystemClock.elapsedRealtime()-tiempoPausado);
					break;
				} if (cronoIniciado==true && btnStart.getText().equals(getResources().getString(R.string.btn_start_pausar))){
					  btnStart.setText(R.string.btn_start_continuar);
					  btnStart.setBackgroundResource(R.drawable.botonverde); 
					  EL.mensajeAServicio(Enumerados.tipoMS.CRONOMETRO,Enumerados.op_crono.STOP);
					  // Stores the elapsed time on display; a base of 1,000,000 with the current
					  // time at 1,600,000 gives 600,000 ms, shown as 10:00.
					  tiempoPausado=(SystemClock.elapsedRealtime()-crono.getBase());
					  break;
				  } if (cronoIniciado==true && btnStart.getText().equals(getResources().getString(R.string.btn_start_continuar))){
					  btnStart.setBackgroundResource(R.drawable.botonrojo);
					  btnStart.setText(R.string.btn_start_pausar);							
					  // Shifts the base so the display resumes where it stopped: resuming at
					  // 2,000,000 with 600,000 stored gives a base of 1,400,000, still reading
					  // 10:00, so time spent paused is not counted.
					  EL.mensajeAServicio(Enumerados.tipoMS.BASE,SystemClock.elapsedRealtime()-tiempoPausado);
					  EL.mensajeAServicio(Enumerados.tipoMS.CRONOMETRO,Enumerados.op_crono.START);
				  } break;
		}
	}
	
	private void lanzarServicio(){
		Intent svc=new Intent(this, ServicioEntrenamiento.class);
        startService(svc);
   	}
	
	/**
	 * Private no-argument overload that stops the training service started by lanzarServicio.
	 */
	private void stopService(){
		Intent svc=new Intent(this, ServicioEntrenamiento.class);
        stopService(svc);
   	}

	@Override
	public void mensajeAActividad(Enumerados.tipoMA tipo, Object arg0) {
		switch(tipo){
			case TIEMPO:
				// The base comes from the service; the pause branch of onClick reads it back to
				// compute tiempoPausado.
				crono.setBase((Long)arg0); 
				break;
			case VELOCIDAD:
				txtVelocidad.setText((String)arg0);
				break;
			case DISTANCIA:
				txtDistancia.setText((String)arg0); 
				break;
			case ENERGIA:
				txtEnergia.setText((String)arg0); 
				break;
			case ERROR_TTS:
				mostrarDialogoErrorTTS(); 
				break;
			case FICHERO_COMPLETADO:
				// pd is only created in the Yes branch of the file dialog. This message arrives on
				// the file thread, which ends by itself when run() returns.
				pd.dismiss();
				if (facebook) publicarFacebookYCerrar();
				else {
					stopService();
					finish();
				} break;
			case ID_RUTA:
				// Kept so the route row can be deleted when the session is discarded.
				idRuta = (Long)arg0;
				break;
		}
	}
	
    /**
     * Receives the object that handles mensajeAServicio; because EL is static, it is shared by
     * every instance of this activity.
     */
    public static void setMensajeroListener(EntrenamientoListener l){
		EL = l;
	}
	
	/**
	 * Not cancelable: the user either opens location settings, which onResume rechecks on return,
	 * or abandons the session.
	 */
	protected void mostrarDialogoGPS(){ 
		AlertDialog dialogoGPS = new AlertDialog.Builder(this).create();
		dialogoGPS.setTitle(getResources().getString(R.string.avisoGPS_title));
		dialogoGPS.setMessage(getResources().getString(R.string.avisoGPS_mensaje));
		dialogoGPS.setCancelable(false);
		dialogoGPS.setIcon(R.drawable.satelite);
		
		dialogoGPS.setButton(getResources().getString(R.string.avisoGPS_botonHabilitar), 
				new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialogo,int boton){
				Intent i = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				startActivity(i);						
			}						
		}); 
		
		dialogoGPS.setButton2(getResources().getString(R.string.avisoGPS_botonCancelar), 
				new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialogo,int boton){						
				stopService();
				finish();
			}
		});
		dialogoGPS.show();
	} 
	
	protected void mostrarDialogoRed(){ 
		AlertDialog dialogoRed = new AlertDialog.Builder(this).create();
		dialogoRed.setTitle(getResources().getString(R.string.avisoRed_title));
		dialogoRed.setMessage(getResources().getString(R.string.avisoRed_mensaje));
		dialogoRed.setCancelable(false);
		dialogoRed.setIcon(R.drawable.satelite);
		
		dialogoRed.setButton(getResources().getString(R.string.avisoRed_botonHabilitar), 
				new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialogo,int boton){
				Intent i = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				startActivity(i);						
			}						
		}); 
		
		dialogoRed.setButton2(getResources().getString(R.string.avisoRed_botonCancelar), 
				new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialogo,int boton){						
				// Turns assisted start off in stored preferences; this instance keeps the value it
				// read in onCreate, so the change applies from the next training screen.
				sharedPreferences.edit().putBoolean("inicioAsistido", false).commit();
			}
		});
		dialogoRed.show();
	}
		
	/**
	 * Offers to install voice data, rechecked on return through INSTALACION_TTS, or otherwise
	 * turns TTS off in preferences.
	 */
	private void mostrarDialogoErrorTTS(){ 
		AlertDialog dialogoErrorTTS = new AlertDialog.Builder(this).create();
		dialogoErrorTTS.setTitle(getResources().getString(R.string.avisoErrorTTS_title));
		dialogoErrorTTS.setMessage(getResources().getString(R.string.avisoErrorTTS_mensaje));
		dialogoErrorTTS.setCancelable(true);
		
		dialogoErrorTTS.setButton(getResources().getString(R.string.avisoErrorTTS_botonSi), 
				new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialogo,int boton){			  				
				Intent installIntent = new Intent(); 
			    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA); 
			    startActivityForResult(installIntent,INSTALACION_TTS); 									
			}						
		}); 
		
		dialogoErrorTTS.setButton2(getResources().getString(R.string.avisoErrorTTS_botonNo), 
				new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialogo,int boton){									
				SharedPreferences.Editor ed = sharedPreferences.edit();
				ed.putBoolean("tts", false);
				ed.commit();
			}
		});
		dialogoErrorTTS.show();
	}
	
	public void publicarFacebookYCerrar(){
		Intent i = new Intent(this, PublicarResultado.class);
		// Builds text such as "12.345 Km. en 45:10" (or "mi.") from the current labels.
		i.putExtra("com.obdenor.CyclingTrainer.Entrenamiento.publicarFacebook", txtDistancia.getText()+" "+unidadesDistancia.getText()+". en "+crono.getText());
		// Opens the result-publishing screen, then stops the service and closes this activity.
		startActivity(i);
		stopService();
		finish();
	}	
}
