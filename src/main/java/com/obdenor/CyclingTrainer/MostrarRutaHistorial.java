/*
 * Displays one recorded route on a satellite map together with a banner ad. onCreate prepares the
 * map and reads the route id from the intent. Each onResume then calls preparaRuta, which reads
 * the route's rows from datosRutas twice. The first pass finds the latitude and longitude bounds.
 * The second fits the camera to them, places a green flag at the centre of the bounds and collects
 * every point into one blue polyline. The two inner Overlay classes draw a flag bitmap and a
 * translucent line on a canvas using a MapView projection.
 */
package com.obdenor.CyclingTrainer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MostrarRutaHistorial extends FragmentActivity {
	private static final String TAG = "MAPA HISTORIAL";
	private Context cntx;
	private GoogleMap mapa = null;
	/**
	 * Current and next point in microdegrees during the drawing pass; p1 ends on the last row
	 * read.
	 */
	private GeoPoint p1 = null;
	private GeoPoint p2 = null;
	/**
	 * Key of the route, read in onCreate and used in preparaRuta's query.
	 */
	private int idRuta;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {	
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mapa);
        mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        mapa.getUiSettings().setCompassEnabled(true);
        mapa.getUiSettings().setMyLocationButtonEnabled(true);

        cntx = this;
        AdView adview = (AdView)this.findViewById( R.id.adView );
		
        AdRequest re = new AdRequest();
		re.addTestDevice("TEST_DEVICE_ID_1");
		re.addTestDevice("TEST_DEVICE_ID_2");
    	adview.loadAd( re );
	
        // Recibo el ID de la ruta para cargar
        Intent i = getIntent();
        // getExtras() must return a Bundle here; getInt yields 0 when the key is missing.
        idRuta = i.getExtras().getInt("com.obdenor.CyclingTrainer.HistorialPreciso.ID");
        
        
    }
	
	@Override
	public void onResume() {
		// Runs on every resume, so each return to this activity queries the table again and adds
		// another marker and polyline to the map.
		preparaRuta();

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
	 
	private void preparaRuta() {
		SQLiteOpenHelper dboh = new MySQLiteOpenHelper(cntx);
		SQLiteDatabase db = dboh.getReadableDatabase();
        Cursor mCursor = null;
        String nombreTabla = "";
        boolean bandera = false;
        try {
        	// Obtiene las coordenadas de los puntos para calcular los valores maximos y minimos
        	int maxLatitud = Integer.MIN_VALUE;
        	 int minLatitud = Integer.MAX_VALUE;
        	 int maxLongitud = Integer.MIN_VALUE;
        	 int minLongitud = Integer.MAX_VALUE;
        	             	       	
        	nombreTabla = "datosRutas";
        	mCursor = db.query(nombreTabla, null, ("idRuta = " + idRuta), null, 
        			"", "", "");
        	
        	// Recorre cada fila/punto y obtiene el valor máximo y mínimo de lat y long
        	while (bandera == false && mCursor.moveToNext()) {	
        		// Obtiene latitud en microgrados (x10^6)
        		int lat = (int)( mCursor.getDouble(4) * 1E6);
        		// The cast above truncates toward zero, so 40.1234567 becomes 40123456.
        		if (lat>maxLatitud) maxLatitud=lat;
        		if (lat<minLatitud) minLatitud=lat;
        		// Obtiene longitud en microgrados (x10^6)
        		int lon = (int)( mCursor.getDouble(5) * 1E6);
        		if (lon>maxLongitud) maxLongitud=lon;
        		if (lon<minLongitud) minLongitud=lon;
        	}
        	
        	// bandera is still false here, so the first loop read every row. Rewinding to before
        	// the first row lets the drawing pass see them all again.
        	mCursor.moveToPosition(-1);

        	List<LatLng> puntos = new ArrayList<LatLng>();

            // Recorre cada fila/punto y dibuja en el mapa
        	while (mCursor.moveToNext()) {	
        		// Primera fila
        		if (bandera == false) {
        			// Only the first row fits the camera and places the flag.
        			double lat1 = mCursor.getDouble(4);
        			double lon1 = mCursor.getDouble(5);
        			p1 = new GeoPoint((int)(lat1*1E6),(int)(lon1*1E6)); 
        			
        			LatLng southwest = new LatLng(minLatitud / 1E6, minLongitud / 1E6);
        			LatLng northeast = new LatLng(maxLatitud / 1E6, maxLongitud / 1E6);
        			LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        			
        			Display display = getWindowManager().getDefaultDisplay();
        			int width = display.getWidth();
        			int height = display.getHeight();

        			// Fits the bounds into the full display size with 10 pixels of padding.
        			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 10);

        			mapa.animateCamera(cameraUpdate);

        			puntos.add(new LatLng(p1.getLatitudeE6()/1E6, p1.getLongitudeE6()/1E6));
        			// The flag goes at the centre of the bounding box, not at the first point.
        			// With latitudes 40.000000 and 40.010000, the sum 80010000 is halved to
        			// 40005000, which is 40.005. The integer sums stay in int range because
        			// microdegree values lie within ±180000000.
        			mapa.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.bandera_verde)).position(new LatLng((maxLatitud+minLatitud)/2 / 1E6, (maxLongitud+minLongitud)/2 / 1E6)));
        			
        			bandera = true;
        		}
        		// Las demás filas se añaden a la línea
        		else {
        			double lat2 = mCursor.getDouble(4);
        			double lon2 = mCursor.getDouble(5);
        			p2 = new GeoPoint((int)(lat2*1E6),(int)(lon2*1E6));
        			puntos.add(new LatLng(lat2, lon2));
        			
        			// p1 advances to each new point; only puntos feeds the drawn line.
        			p1 = p2;
        		}
        	}
		    // With no rows neither loop body runs, so there is no camera move or marker, and an
		    // empty polyline is added.
		    PolylineOptions plo = new PolylineOptions().color(Color.BLUE);
		    mapa.addPolyline(plo).setPoints(puntos);
        } catch (Exception e) {
        	Log.e(TAG, "Error preparando ruta: " + e.getMessage());
        }
		// Releases the cursor, database and helper after the try, whether or not the passes threw.
		if (mCursor.isClosed() == false ) mCursor.close();
	    if (db.isOpen()) db.close();
	    dboh.close();
	}
	
	/**
	 * Draws the flag bitmap with its bottom-left corner on gp1's screen position; the bitmap is
	 * decoded from resources on every draw.
	 */
	public class BanderaOverlay extends Overlay{
		private GeoPoint gp1;
		
        public BanderaOverlay(GeoPoint gp1) {
            this.gp1 = gp1;
        }

        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        	Projection projection = mapView.getProjection();
        	Point punto = new Point();
        	projection.toPixels(gp1, punto);
        	
        	Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bandera_verde);
            canvas.drawBitmap(bmp, punto.x, punto.y - bmp.getHeight(), null);

            super.draw(canvas, mapView, shadow);   
            
            return true;
        }
    }

	public class PintorOverlay extends Overlay{
        private GeoPoint gp1;
        private GeoPoint gp2;
        private int color;
    	
        public PintorOverlay(GeoPoint gp1, GeoPoint gp2, int color) {
            this.gp1 = gp1;
            this.gp2 = gp2;
            this.color = color;
        }

        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        	Projection projection = mapView.getProjection();
            Paint paint = new Paint();
            Point punto = new Point();
        
        	projection.toPixels(gp1, punto);
        	paint.setColor(color);
        	
        	
            Point punto2 = new Point();
            projection.toPixels(gp2, punto2);
            paint.setStrokeWidth(5);
            // This must follow setColor, which would otherwise apply the colour's own alpha; 120
            // out of 255 makes the line partly transparent.
            paint.setAlpha(120);
            canvas.drawLine(punto.x, punto.y, punto2.x, punto2.y, paint);
                        
            super.draw(canvas, mapView, shadow);   
            
            return true;
        }
    }
}
