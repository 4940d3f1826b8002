package com.obdenor.CyclingTrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Detail screen for one route. It shows the stored figures in the unit the user chose and offers
 * map, reuse, delete and chart options from the menu.
 */
public class HistorialPreciso extends Activity {

	private static final String TAG = "HISTORIAL PRECISO";
	
	private Context cntx;
	private SQLiteDatabase db;
	private SQLiteOpenHelper dboh;
	private Cursor c;
	
	private String fecha;
	private double distancia;
	private long tiempo;
	private double media;
	private double maxima;
	private double calorias;
	
	private int id;
	
	private ArrayList<Integer> arrayVelocidad;
	private ArrayList<Integer> arrayAltitud;
	
	//NOMBRE DE LAS PREFERENCIAS COMPARTIDAS
	private static final String NOMBRE_SHARED_PREFS = "com.obdenor.CyclingTrainer";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ocultar barra de título y barra de notificaciones (Pantalla completa)
	    // Quitar la barra de titulo
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Quitar barra de notificaciones
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.historial_preciso);
		
		// Creación de un nuevo helper para acceder a la base de datos
		dboh = new MySQLiteOpenHelper(this);
		db = dboh.getReadableDatabase();
		
		// Obtener el ID pasado por el intent anterior
	    Bundle extras = getIntent().getExtras();
	    // The key must match the one Historial stores the route id under.
	    id = extras.getInt("com.obdenor.CyclingTrainer.ID");
		
		// Información que se quiere consultar de cada medida
	    String[] columnas = {"_idRuta", "fecha", "distancia", "tiempo", "media", "maxima", "calorias"};
			
	    // Se consulta la información en la base de datos y se almacena en el Cursor
	    try{
	    // If getRuta returns null or the row is missing, the exception is caught below and the
	    // fields keep their default values.
	    c = getRuta(columnas);	
	    c.moveToFirst();
	    
	    // Almacenar en variables los datos del cursor
	    fecha = c.getString(1);
	    distancia = c.getDouble(2);
	    tiempo = c.getLong(3);
	    media = c.getDouble(4);
	    maxima = c.getDouble(5);
	    calorias = c.getDouble(6);
	    
	    if(!c.isClosed()){
	    	c.close();
	    }
	    } catch(Exception e){
	    	Log.e(TAG, "Error Cursor getRuta: "+e);
	    }
	    // Cerrar la base de datos cuando termine
	    if (db.isOpen()){
			db.close();
		}
	    dboh.close();
	    
	    //ArrayList de datos para las gráficas
	    //Altitud
	    arrayAltitud = new ArrayList<Integer>();
	    // Each list carries the route id, then 6 for altitude or 7 for speed; that second value is
	    // the only difference between the two chart requests.
	    arrayAltitud.add(id);
	    arrayAltitud.add(6);
	    //Velocidad
	    arrayVelocidad = new ArrayList<Integer>();
	    arrayVelocidad.add(id);
	    arrayVelocidad.add(7);
	    
		DecimalFormat tresDecimales = new DecimalFormat("#0.000");
		DecimalFormat dosDecimales = new DecimalFormat("#0.00");
		// Recoger las preferencias guardadas por el usuario
	    SharedPreferences sp = getSharedPreferences(NOMBRE_SHARED_PREFS, Context.MODE_WORLD_READABLE);
	    
	    // Recoger las unidades de medida que quiere mostrar el usuario y 
	    // adaptar los contenidos de la página a éstas (Km o Millas)
	    boolean unidades = sp.getBoolean("unidadesMedida" , true); 	
	     	
	    // Referencias a todos los TextViews
	    TextView unidadesDistancia = (TextView)findViewById(R.id.historial_unidadesDistancia);
	    TextView unidadesRitmo = (TextView)findViewById(R.id.historial_unidadesRitmo);
	    TextView tituloVelocidad = (TextView)findViewById(R.id.historial_velocidad_titulo);
	    TextView tv_tiempo = (TextView)findViewById(R.id.historial_tiempo);
	    TextView tv_fecha = (TextView)findViewById(R.id.historial_fecha);
	    
	    //Hallar la HORA (Formato UNIX)
	    SimpleDateFormat sdf = new SimpleDateFormat(":mm:ss");
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    // tiempo is in milliseconds. Whole hours come from the division and minutes and seconds
	    // from the formatter, in UTC; for example, 5025000 ms shows as 1:23:45. Hours are not
	    // capped at 24.
	    String strTiempo = tiempo/3600000 + sdf.format(new Date(tiempo));
	    tv_tiempo.setText(strTiempo);
	    // Only the first ten characters of fecha, the date part, are shown.
	    tv_fecha.setText(fecha.substring(0, 10));
	    
	    TextView tv_media = (TextView)findViewById(R.id.historial_velocidad_media);
	    TextView tv_maxima = (TextView)findViewById(R.id.historial_velocidad_maxima);    
	    TextView tv_ritmo = (TextView)findViewById(R.id.historial_ritmo);    
	    TextView tv_distancia = (TextView)findViewById(R.id.historial_distancia);  
	    TextView tv_calorias = (TextView)findViewById(R.id.historial_energia);  
	    //REDONDEADO (SIN DECIMALES)
	    tv_calorias.setText(""+(Math.round(calorias)));
	    
	    
	    
	    //Si está en modo Millas
	    if(!unidades){
	    	unidadesDistancia.setText(R.string.millas_abrev);
	    	unidadesRitmo.setText("/"+getResources().getString(R.string.millas_abrev));
	    	
	    	tituloVelocidad.setText(R.string.historial_velocidad_mi_titulo);	    
	    	// Speeds are stored in km/h and distance in metres; one mile is 1.609344 km, or
	    	// 1609.344 m.
	    	tv_media.setText(dosDecimales.format(media/1.609344));
	    	tv_maxima.setText(dosDecimales.format(maxima/1.609344));
	    	
	    	tv_distancia.setText(tresDecimales.format(distancia/1609.344));
	    	
	    	// Calcular el ritmo
	    	if(media == 0){
	        	tv_ritmo.setText("0'0''");
	        } else {
	        	long minutos = (long)(1/((media/1.609344)/60));
	        	long segundos = (long)(60*(((1/((media/1.609344)/60))-minutos)));
	        	tv_ritmo.setText(minutos+"'"+segundos+"''");
	        }   	
	    }
	    //Si está en modo Km
	    else {
	    	unidadesDistancia.setText(R.string.km_abrev);
	    	unidadesRitmo.setText("/"+getResources().getString(R.string.km_abrev));
	    	
	    	tituloVelocidad.setText(R.string.historial_velocidad_km_titulo);
	    	tv_media.setText(dosDecimales.format(media));
	    	tv_maxima.setText(dosDecimales.format(maxima));
	    	
	    	tv_distancia.setText(tresDecimales.format(distancia/1000));	   

	        // Calcular el ritmo
	        if(media == 0){
	        	tv_ritmo.setText("0'0''");
	        } else {
	        	// Pace is minutes per kilometre, 60/media, split into whole minutes and truncated
	        	// seconds. For example, 22 km/h gives 2.727 min, shown as 2'43''.
	        	long minutos = (long)(1/(media/60));
	        	long segundos = (long)(60*(((1/(media/60))-minutos)));
	        	tv_ritmo.setText(minutos+"'"+segundos+"''");
	        }	
	    }
	    
	    // cntx is read by the menu and dialog handlers, which can only run after onCreate.
	    cntx = this;
	    // Anuncio
	    // Crear Ad
	    AdView adview = (AdView) findViewById(R.id.adView);
	    AdRequest re = new AdRequest();
	    re.addTestDevice("BX902NN9ZG");
		re.addTestDevice("976A6E907EE93A23B75CFC0BF56A37B5");
		re.addTestDevice("HT08WPY10997");
	    adview.loadAd(re);
	}

	public void onResume() {
        super.onResume();
    }
	
	public void onStart() {
        super.onStart();
    }
	
	public void onStop() {
        super.onStop();    
        
    }
	
    public void onPause() {
        super.onPause();
        
    }
	 
    public void onDestroy(){
    	super.onDestroy();

    }
    // Menu
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_historial_preciso, menu);
		
		return true;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		return true;
	}
	
	// Opciones del menu
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		// The map and chart screens open on top of this one, so back returns here.
		case R.id.menu_his_pre_mapa:
			Intent i = new Intent(cntx, MostrarRutaHistorial.class);
			// Se crea un paquete de datos con la única información necesaria
			i.putExtra("com.obdenor.CyclingTrainer.HistorialPreciso.ID", id);
			startActivity(i);
			return true;
		case R.id.menu_his_pre_usar_recorrido:
			// Opens Tabs with this route id and finishes the detail screen.
			Intent t = new Intent(this, Tabs.class);
			Log.d(TAG, "Seguir la ruta: "+id);
			// Se crea un paquete de datos con la única información necesaria
			t.putExtra("com.obdenor.CyclingTrainer.HistorialPreciso.usar_ruta_ID", id);
			startActivity(t);
			finish();
			break;
		case R.id.menu_his_pre_borrar:
				
			mostrarDialogoBorrar();
			return true;
		case R.id.menu_his_pre_altitud:
			Intent a = new Intent(cntx, DibujarGrafica.class);
			a.putIntegerArrayListExtra("com.obdenor.CyclingTrainer.HistorialPreciso.grafica", arrayAltitud);
			startActivity(a);
			return true;
		case R.id.menu_his_pre_velocidad:
			Intent b = new Intent(cntx, DibujarGrafica.class);
			b.putIntegerArrayListExtra("com.obdenor.CyclingTrainer.HistorialPreciso.grafica", arrayVelocidad);
			startActivity(b);
			return true;
		}
		return false;
	}
	
	// Método para acceder a la base de datos y crear el cursor
		public Cursor getRuta(String[] columnas) {

			// Selects the single row whose _idRuta equals id, and returns null if the query
			// throws.
			Cursor cursor = null;
			try {
			cursor = db.query(
				"ruta", columnas, "_idRuta = " + id, null , "", "", ""
				);
			} catch (Exception e) {
			Log.e(TAG, "Error al consultar rutas en historial: " + e.getMessage());
			}		
		return cursor;
		
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean procesado = false;
			// Back starts Historial again, since Historial finished itself when this screen was
			// opened.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				startActivity(new Intent(cntx, Historial.class));
				finish();
				procesado = true;

			} else {
				procesado = super.onKeyDown(keyCode, event);
			}

			return procesado;
		}


		/**
		 * The dialog can be cancelled, and cancelling deletes nothing.
		 */
		protected void mostrarDialogoBorrar(){
			AlertDialog dialogoBorrar = new AlertDialog.Builder(this).create();
			
			dialogoBorrar.setTitle(getResources().getString(R.string.aviso_his_pre_borrar_titulo));
			dialogoBorrar.setMessage(getResources().getString(R.string.aviso_his_pre_borrar_mensaje));
			dialogoBorrar.setCancelable(true);
			//Declaración de los botones
			dialogoBorrar.setButton(getResources().getString(R.string.botonSi), new DialogInterface.OnClickListener() {
					
				// Deletes the route, starts Historial again so the list no longer shows it, and
				// finishes this screen.
				public void onClick(DialogInterface dialog, int whichButton) {
					MySQLiteOpenHelper dboh = new MySQLiteOpenHelper(cntx);
					db = dboh.getWritableDatabase();
					// Se borra la ruta de la base de datos
					db.delete("ruta", "_idRuta=?", new String[] {String.valueOf(id)});
					dboh.close();
					// Cerrar la base de datos cuando termine
					db.close();
					//RECARGA HISTORIAL CON RUTA BORRADA
					startActivity(new Intent(cntx, Historial.class));
					dialog.dismiss();
					finish();
				}
			});
			dialogoBorrar.setButton2(getResources().getString(R.string.botonNo), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					
					dialog.dismiss();
				 }
			});
			dialogoBorrar.show();	
		}
}
