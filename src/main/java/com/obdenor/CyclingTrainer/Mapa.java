/*
 * Shows a live satellite map during training. The activity registers itself with
 * ServicioEntrenamiento, whose COORD messages arrive through mensajeAMapa to move the camera, mark
 * the first fix with a green flag and draw each new stretch as a cyan segment. On creation it may
 * also draw a reference route in white. That route is either read from a file on a background
 * thread and handed to mHandler through the static puntos list, or read from the datosRutas table
 * for a stored route id. The Back key returns the enclosing tab host to its first tab.
 */
package com.obdenor.CyclingTrainer;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.Overlay;
import com.obdenor.CyclingTrainer.CargarFichero.Oferta;
import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;
import com.obdenor.CyclingTrainer.utilidades.LeerRutas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Mapa extends FragmentActivity implements ServicioAMapaListener {
	 
		private static final String TAG = "MAPA";
		/**
		 * Map obtained from the layout fragment in onCreate; every drawing call in this class goes
		 * through it.
		 */
		private GoogleMap mapa = null;
		/**
		 * Last position received; mensajeAMapa copies it before overwriting, so the previous and
		 * current fixes form one segment.
		 */
		private Location loc1 = null;
		/**
		 * Counts the fixes after the first that were forced to zoom 18; it stops growing at 5.
		 */
		private int iteracion = 0;
		/**
		 * False until the first COORD message, which gets the flag marker instead of a segment.
		 */
		private boolean primeraRecibida = false; 
		/**
		 * Route loaded from a file. It is written by the loading thread and read by mHandler only
		 * after that thread's message arrives.
		 */
		private static List<LatLng> puntos;

		private List<Overlay> overlays;
		   
		@Override
		public void onCreate(Bundle savedInstanceState)	{
			Log.d(TAG, "onCreate");
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.mapa);
			
			mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		    mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		    mapa.getUiSettings().setCompassEnabled(true);
		    mapa.getUiSettings().setMyLocationButtonEnabled(true);
		    
			iteracion = 0;
			
			// Registro el listener para recibir actualizaciones del servicioEntrenamiento
			ServicioEntrenamiento.setUpdateListener(this);

	        // Recibo el ID de la ruta para cargar
	        int idRuta = getIntent().getIntExtra("com.obdenor.CyclingTrainer.Tabs.ID_ruta_seguir", -1);
	        
	        // -2 means follow a route stored in a file, and -1 (the default when the extra is
	        // absent) means follow nothing. Any other value is taken as an idRuta in datosRutas.
	        if (idRuta == -2) {	// seguir ruta archivo
		        // The file is parsed off the main thread while a spinner that cannot be cancelled
		        // is shown; drawing is left to mHandler.
		        final ProgressDialog pd = ProgressDialog.show(this, "", "Cargando archivo...", true, false);
	    		new Thread(new Runnable() {
	    			public void run() {	
	    						cargaCoordenadas(); 
	    						pd.dismiss();}
					}).start();
	    	}
	        else if (idRuta != -1) {	// seguir ruta del historial
		        SQLiteOpenHelper dboh = new MySQLiteOpenHelper(this);
				SQLiteDatabase db = dboh.getReadableDatabase();
		        Cursor mCursor = null;
		        
		        try {
		        	// Columns 4 and 5 of each returned row are read as latitude and longitude, in
		        	// cursor order.
		        	mCursor = db.query("datosRutas", null, ("idRuta = " + idRuta), null, 
		        			"", "", "");
					
					if (mCursor.getCount() > 0) {
	                	List<LatLng> puntos = new ArrayList<LatLng>();
						
						 PolylineOptions ruta = new PolylineOptions().color(Color.WHITE);
						
						 while (mCursor.moveToNext()) {
							// Dibujo la linea
							 puntos.add(new LatLng(mCursor.getDouble(4), mCursor.getDouble(5)));
	                 	}
					    mapa.addPolyline(ruta).setPoints(puntos);
					}
				} catch (Exception e) {Log.e(TAG,"Error Cursor getRuta: " + e);}
		        
		        // Closing happens after the try, so the cursor, database and helper are released
		        // even when the query or drawing throws.
		        if (mCursor != null) mCursor.close();
		        if (db.isOpen()) db.close();
		        dboh.close();
	        }
	        
		}
		
		@Override
		public void onResume() {
			Log.d(TAG, "onResume");
			super.onResume();
		}
		
		@Override
		public void onDestroy()	{
			super.onDestroy();
		}
		   
		@Override
		public void onPause() {
			super.onPause();
		}
		 
		private void cargaCoordenadas() {

			// Reads the file path from the "ruta" extra and turns each parsed entry into a LatLng.
			String ruta = getIntent().getStringExtra("ruta");
			Iterator<Oferta> it = LeerRutas.coordenadasArchivo(ruta);

			puntos = new ArrayList<LatLng>();
			
			while(it.hasNext()) {
				Oferta c = it.next();
				puntos.add(new LatLng(c.getLatitud(), c.getLongitud()));
			}
			
			// The message carries no data; the handler reads the finished list from the static
			// field.
			mHandler.sendEmptyMessage(0);
		}
		
		@Override   
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean consumido = false;
		    switch (keyCode) {
		    case KeyEvent.KEYCODE_BACK:
			    	((TabActivity)getParent()).getTabHost().setCurrentTab(0);
			    	consumido = true; 
		    		break;
		    case KeyEvent.KEYCODE_SEARCH:	// La tecla de búsqueda se consume sin hacer nada
		    	consumido = true; 
		    	break;
		    default: consumido = super.onKeyDown(keyCode, event);
		    }
		    return consumido;
	    }
		
		/**
		 * Callback from the training service; only COORD is handled, and its argument must be a
		 * Location.
		 */
		public void mensajeAMapa(Enumerados.tipoMM tipo, Object arg) {
			switch(tipo) {
				case COORD:
					
					Location loc2 = null;
					// Copy the previous fix before loc1 is replaced. loc2 is null only before the
					// first fix, and that fix never reaches the else branch that uses it.
					if (loc1 != null) loc2 = new Location(loc1);
					loc1 = (Location)arg;
							
					if (primeraRecibida == false) {
						mapa.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(loc1.getLatitude(), loc1.getLongitude()), 18, mapa.getCameraPosition().tilt, mapa.getCameraPosition().bearing)));
						mapa.addMarker(new MarkerOptions().position(new LatLng(loc1.getLatitude(), loc1.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.bandera_verde)));
						primeraRecibida = true;
					}
					else {
						float zoom = mapa.getCameraPosition().zoom;
						// The five fixes after the first are forced to zoom 18, and from the
						// seventh fix on the user's current zoom is kept. Fix 2 raises iteracion
						// to 1, fix 6 raises it to 5, and fix 7 keeps the zoom.
						if (iteracion < 5) {
							zoom = 18;
							iteracion++;
						}
						// Animación de la camara
						mapa.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(loc1.getLatitude(), loc1.getLongitude()), zoom, mapa.getCameraPosition().tilt, mapa.getCameraPosition().bearing)));

						List<LatLng> puntos = new ArrayList<LatLng>();
						puntos.add(new LatLng(loc2.getLatitude(), loc2.getLongitude()));
						puntos.add(new LatLng(loc1.getLatitude(), loc1.getLongitude()));

						// Each update adds its own two-point polyline, so the track grows by one
						// segment per fix.
						Polyline ruta = mapa.addPolyline(new PolylineOptions().color(Color.CYAN));
						ruta.setPoints(puntos);
					}
	            	break;
			}
		}
		
		 /**
		  * Built with the activity, so its callback runs on that thread's looper and the file
		  * route is drawn there rather than on the loading thread.
		  */
		 Handler mHandler = new Handler(new Handler.Callback()
		    {
				public boolean handleMessage(Message msg) {

					PolylineOptions ruta2 = new PolylineOptions().color(Color.WHITE);
					
					mapa.addPolyline(ruta2).setPoints(puntos);

					return true;
		    }});
}
