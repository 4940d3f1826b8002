/*
 * Writes a recorded ride as a KML 2.2 file in a CyclingTrainer folder on external storage, using
 * the same constructor setup and estado flag as the GPX exporter. The calls must come in a fixed
 * order because each one leaves elements open for the next. inicializa writes the Document header
 * and styles and leaves a Waypoints Folder open, and escribeWaypoint adds Placemarks into that
 * Folder. finWaypoints closes the Folder and opens a Path LineString whose coordinates element
 * stays open, escribeCoordenada appends points into it, and cierraFichero closes everything and
 * the stream. Indentation comes from the serializer's own depth.
 */
package com.obdenor.CyclingTrainer.ExportarArchivo;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class ExportarKML implements ExportarArchivo {
	private final String TAG = "GeneradorKML";
	
	/**
	 * Counts the waypoints written so far, starting at 0 as the int field default; it selects the
	 * start marker on the first call and names the later ones.
	 */
	private int nPunto; //numero de puntos que se llevan del recorrido.
    
    private FileOutputStream fileos;
    private XmlSerializer sr;
    
	private String nombreFichero;
	private File nuevoFichero;
	private boolean estado = false;
	private Date f; //fecha del sistema
	
	public ExportarKML(){
		// Same setup as the GPX exporter: each file step runs only when storage is mounted, and a
		// failing step clears estado while the later steps still run.
		String estadoSD = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(estadoSD)) {
	        Log.d(TAG, "Podemos leer y escribir.");
	        estado = true;
		} else {
	        Log.e(TAG, "No podemos leer y escribir.");
	        estado = false;
		}

    	if(estado == true) {
    		//Se crea directorio donde se guarda el fichero y el fichero
			File directorio = new File(Environment.getExternalStorageDirectory(), "CyclingTrainer");
		    boolean new_folder = directorio.mkdir();
		    if(new_folder){
		    	Log.d(TAG, "Directorio creado");
		    }else{
		    	Log.d(TAG, "Directorio no creado(puede que ya existiera).");
		    }
			
		    f = new Date();
		    SimpleDateFormat formato= new SimpleDateFormat("yyyy-MM-dd HH_mm");
			// The name follows yyyy-MM-dd HH_mm.kml; inicializa reuses the same value as the
			// Document name.
			nombreFichero = formato.format(f) + ".kml";
			nuevoFichero = new File(directorio, nombreFichero);
	    	try {
				nuevoFichero.createNewFile();
			} catch (IOException e) {
				Log.e("IOException", "Error al crear el nuevo fichero");
			    estado = false;
			}
	    	//Se crea FileOutPutSteam que enlaza con el fichero creado
        	try {
				fileos = new FileOutputStream(nuevoFichero);
			} catch (FileNotFoundException e) {
				Log.e("FileNotFoundException", "No se puede crear FileOutputStream");
				estado = false;
			}
        	
        	//Se crea el serializador XML y se asocia con el FOS
        	sr = Xml.newSerializer();
			try {
				sr.setOutput(fileos, "UTF-8");
			} catch (Exception e) {
				Log.e(TAG, "Error al crear fichero: " + e.getMessage());
				estado = false;
			}
	
        }
    }
	
	@Override
	public void inicializa(){
		try {
			// true writes standalone='yes' in the XML declaration.
			sr.startDocument("UTF-8", true);
	        sr.text("\n"); //salto de linea
			sr.startTag(null, "kml");
			sr.attribute(null, "xmlns", "http://www.opengis.net/kml/2.2");
			
			//Document
			imprimeTabs(0);
			sr.startTag(null, "Document");
			imprimeTabs(0);
			sr.startTag(null, "name");
			sr.text(nombreFichero);
			sr.endTag(null, "name");
			imprimeTabs(0);
			sr.startTag(null, "open");
			sr.text("1");
			sr.endTag(null, "open");
			imprimeTabs(0);
			sr.startTag(null, "snippet");
			f = new Date();
			// Legacy Date getters: the month gets 1 added because it counts from 0, and the year
			// gets 1900 added; no part is zero-padded, so minutes below 10 print as a single
			// digit.
			sr.text("Creado el " + f.getDate() + "/" + (f.getMonth() + 1) + "/" + (f.getYear() + 1900) + " " + f.getHours() + ":" + f.getMinutes());
			sr.endTag(null, "snippet");
			
			
			//estilos
			//estilo_camino
			imprimeTabs(0);
			sr.startTag(null, "Style");
				sr.attribute(null, "id", "estilo_camino");
				imprimeTabs(0);
				sr.startTag(null, "LineStyle");
					imprimeTabs(0);
					sr.startTag(null, "color");
					sr.text("ccffffff");
					sr.endTag(null, "color");
					imprimeTabs(0);
					sr.startTag(null, "colorMode");
					sr.text("random");
					sr.endTag(null, "colorMode");
					imprimeTabs(0);
					sr.startTag(null, "width");
					sr.text("6");
					sr.endTag(null, "width");
				// -1 is used before an endTag because the serializer still counts the element
				// being closed; see imprimeTabs.
				imprimeTabs(-1);	
				sr.endTag(null, "LineStyle");
			imprimeTabs(-1);
			sr.endTag(null, "Style");
			
				
			//waypoint_n
			imprimeTabs(0);
			sr.startTag(null, "Style");
				sr.attribute(null, "id", "waypoint_n");
				imprimeTabs(0);
				sr.startTag(null, "IconStyle");
					imprimeTabs(0);
					sr.startTag(null, "Icon");
						imprimeTabs(0);
						sr.startTag(null, "href");
						sr.text("http://maps.google.com/mapfiles/kml/pal4/icon61.png");
						sr.endTag(null, "href");
					imprimeTabs(-1);
					sr.endTag(null, "Icon");
				imprimeTabs(-1);
				sr.endTag(null, "IconStyle");
			imprimeTabs(-1);		
			sr.endTag(null, "Style");
			//waypoint_h
			imprimeTabs(0);
			sr.startTag(null, "Style");
				sr.attribute(null, "id", "waypoint_h");
				imprimeTabs(0);
				sr.startTag(null, "IconStyle");
					imprimeTabs(0);
					sr.startTag(null, "scale");
					sr.text("1.2");
					sr.endTag(null, "scale");
					imprimeTabs(0);
					sr.startTag(null, "Icon");
						imprimeTabs(0);
						sr.startTag(null, "href");
						sr.text("http://maps.google.com/mapfiles/kml/pal4/icon61.png");
						sr.endTag(null, "href");
					imprimeTabs(-1);
					sr.endTag(null, "Icon");
				imprimeTabs(-1);
				sr.endTag(null, "IconStyle");
			imprimeTabs(-1);
			sr.endTag(null, "Style");
			//waypoint
			imprimeTabs(0);
			// Maps the normal and highlight states to waypoint_n and waypoint_h; the start
			// Placemark uses #waypoint.
			sr.startTag(null, "StyleMap");
				sr.attribute(null, "id", "waypoint");
				imprimeTabs(0);
				sr.startTag(null, "Pair");
					imprimeTabs(0);
					sr.startTag(null, "key");
					sr.text("normal");
					sr.endTag(null, "key");
					imprimeTabs(0);
					sr.startTag(null, "styleUrl");
					sr.text("#waypoint_n");
					sr.endTag(null, "styleUrl");
				imprimeTabs(-1);
				sr.endTag(null, "Pair");
				imprimeTabs(0);
				sr.startTag(null, "Pair");
					imprimeTabs(0);
					sr.startTag(null, "key");
					sr.text("highlight");
					sr.endTag(null, "key");
					imprimeTabs(0);
					sr.startTag(null, "styleUrl");
					sr.text("#waypoint_h");
					sr.endTag(null, "styleUrl");
				imprimeTabs(-1);
				sr.endTag(null, "Pair");
			imprimeTabs(-1);
			sr.endTag(null, "StyleMap");
			
			//punto_h
			imprimeTabs(0);
			sr.startTag(null, "Style");
			sr.attribute(null, "id", "punto_h");
				imprimeTabs(0);
				sr.startTag(null, "IconStyle");
					imprimeTabs(0);
					sr.startTag(null, "scale");
					sr.text("1.2");
					sr.endTag(null, "scale");
					imprimeTabs(0);
					sr.startTag(null, "Icon");
						imprimeTabs(0);
						sr.startTag(null, "href");
						sr.text("http://earth.google.com/images/kml-icons/track-directional/track-none.png");
						sr.endTag(null, "href");
					imprimeTabs(-1);
					sr.endTag(null, "Icon");
				imprimeTabs(-1);
				sr.endTag(null, "IconStyle");
			imprimeTabs(-1);
			sr.endTag(null, "Style");
			//punto_n
			imprimeTabs(0);
			sr.startTag(null, "Style");
			sr.attribute(null, "id", "punto_n");
				imprimeTabs(0);
				sr.startTag(null, "IconStyle");
					imprimeTabs(0);
					sr.startTag(null, "Icon");
						imprimeTabs(0);
						sr.startTag(null, "href");
						sr.text("http://earth.google.com/images/kml-icons/track-directional/track-none.png");
						sr.endTag(null, "href");
					imprimeTabs(-1);
					sr.endTag(null, "Icon");
				imprimeTabs(-1);
				sr.endTag(null, "IconStyle");
			imprimeTabs(-1);
			sr.endTag(null, "Style");
			//punto
			imprimeTabs(0);
			// Same pairing for track points: later waypoint Placemarks use #punto, which switches
			// between punto_n and punto_h.
			sr.startTag(null, "StyleMap");
			sr.attribute(null, "id", "punto");
				imprimeTabs(0);
				sr.startTag(null, "Pair");
					imprimeTabs(0);
					sr.startTag(null, "key");
					sr.text("normal");
					sr.endTag(null, "key");
					imprimeTabs(0);
					sr.startTag(null, "styleUrl");
					sr.text("#punto_n");
					sr.endTag(null, "styleUrl");
				imprimeTabs(-1);
				sr.endTag(null, "Pair");
				imprimeTabs(0);
				sr.startTag(null, "Pair");
					imprimeTabs(0);
					sr.startTag(null, "key");
					sr.text("highlight");
					sr.endTag(null, "key");
					imprimeTabs(0);
					sr.startTag(null, "styleUrl");
					sr.text("#punto_h");
					sr.endTag(null, "styleUrl");
				imprimeTabs(-1);
				sr.endTag(null, "Pair");
			imprimeTabs(-1);
			sr.endTag(null, "StyleMap");
			
			
			//Folder
			imprimeTabs(0);
			// The Folder is left open here; escribeWaypoint writes Placemarks into it and
			// finWaypoints closes it.
			sr.startTag(null, "Folder");
				imprimeTabs(0);
				sr.startTag(null, "name");
				sr.text("Waypoints");
				sr.endTag(null, "name");
				imprimeTabs(0);
				// visibility 0 makes the folder start hidden in viewers.
				sr.startTag(null, "visibility");
				sr.text("0");
				sr.endTag(null, "visibility");
				
		} catch (Exception e) {
			Log.e(TAG,"Error iniciando kml: " + e.getMessage());
		}
	}

	@Override
	public void escribeCoordenada(String latitud, String longitud, String altitud) {
		try {
			// Must run after finWaypoints, inside the open coordinates element. The newline and
			// tabs from imprimeTabs are what separate one lon,lat,alt tuple from the next, because
			// KML splits tuples on whitespace. With two calls, the text reads newline, tabs,
			// lonA,latA,altA, newline, tabs, lonB,latB,altB.
			imprimeTabs(0);
			sr.text(longitud+","+latitud+","+altitud);
		} catch (Exception e) {
			Log.e(TAG,"Error escribiendo coordenada");
		}
	}
	
	@Override
	public void escribeWaypoint(String fecha, String hora, String latitud, String longitud, String altitud) {
		try {
			//imprimir waypoint inicial
			if(nPunto==0) {
				imprimeTabs(0);
				sr.startTag(null, "Placemark");
					imprimeTabs(0);
					sr.startTag(null, "name");
					sr.text("Salida");
					sr.endTag(null, "name");
					imprimeTabs(0);
					sr.startTag(null, "description");
					sr.text("Punto de partida");
					sr.endTag(null, "description");
					imprimeTabs(0);
					sr.startTag(null, "visibility");
					sr.text("1");
					sr.endTag(null, "visibility");
					imprimeTabs(0);
					sr.startTag(null, "styleUrl");
					sr.text("#waypoint");
					sr.endTag(null, "styleUrl");
					imprimeTabs(0);
					sr.startTag(null, "Point");
					  imprimeTabs(0);
					  sr.startTag(null, "coordinates");
					  sr.text(longitud+", "+latitud+", "+altitud);
					  sr.endTag(null, "coordinates");
					imprimeTabs(-1);
					sr.endTag(null, "Point");
				imprimeTabs(-1);
				sr.endTag(null, "Placemark");	
				// Flushing after each Placemark pushes it to the file right away instead of
				// waiting for cierraFichero.
				sr.flush();
			} else {
				imprimeTabs(0);
				sr.startTag(null, "Placemark");
					imprimeTabs(0);
					sr.startTag(null, "name");
					sr.text(nPunto+"");
					sr.endTag(null, "name");
					imprimeTabs(0);
					sr.startTag(null, "visibility");
					sr.text("0");
					sr.endTag(null, "visibility");
					imprimeTabs(0);
					sr.startTag(null, "styleUrl");
					sr.text("#punto");
					sr.endTag(null, "styleUrl");
					imprimeTabs(0);
					sr.startTag(null, "Point");
					  imprimeTabs(0);
					  sr.startTag(null, "coordinates");
					  sr.text(longitud+", "+latitud+", "+altitud);
					  sr.endTag(null, "coordinates");
					imprimeTabs(-1);
					sr.endTag(null, "Point");
				imprimeTabs(-1);
				sr.endTag(null, "Placemark");
				sr.flush();
			}
		// Incremented only when the writes above did not throw; after a failure, the next call
		// reuses the same number.
		nPunto++;
		} catch (Exception e) {
			Log.e(TAG,"Error escribiendo coordenada.");
		}
	}

	@Override
	public void finWaypoints() {
		try {
			// The depth still counts the Folder, so -1 aligns its closing tag with its opening
			// tag.
			imprimeTabs(-1);
			sr.endTag(null, "Folder");
			imprimeTabs(0);
			sr.startTag(null, "Placemark");
			  imprimeTabs(0);
			  sr.startTag(null, "name");
			  sr.text("Path");
			  sr.endTag(null, "name");
			  imprimeTabs(0);
			  sr.startTag(null, "visibility");
			  sr.text("1");
			  sr.endTag(null, "visibility");
			  imprimeTabs(0);
			  sr.startTag(null, "styleUrl");
			  sr.text("#estilo_camino");
			  sr.endTag(null, "styleUrl");
			  imprimeTabs(0);
			  // extrude joins the line to the ground, tessellate lets it follow the terrain, and
			  // clampToGround places it on the ground, so the altitudes in the tuples do not
			  // change how the line is drawn.
			  sr.startTag(null, "LineString");
			    imprimeTabs(0);
			    sr.startTag(null, "extrude");
			    sr.text("1");
			    sr.endTag(null, "extrude");
			    imprimeTabs(0);
			    sr.startTag(null, "tessellate");
			    sr.text("1");
			    sr.endTag(null, "tessellate");
			    imprimeTabs(0);
			    sr.startTag(null, "altitudeMode");
			    sr.text("clampToGround");
			    sr.endTag(null, "altitudeMode");
			    imprimeTabs(0);
			    // coordinates stays open: escribeCoordenada appends tuples into it and
			    // cierraFichero closes it, so this method must be called before any coordinate is
			    // written.
			    sr.startTag(null, "coordinates");
		} catch (Exception e) {
			Log.e(TAG, "Error finWaypoints:"+e.getMessage());
		}
	}

	@Override
	public void cierraFichero() {
		try {
			// Requires finWaypoints to have run, because the first endTag expects coordinates to
			// be the innermost open element. Otherwise the serializer throws, the catch logs it,
			// and fileos.close is skipped.
			imprimeTabs(-1);
               sr.endTag(null, "coordinates");
             imprimeTabs(-1);
             sr.endTag(null, "LineString");
         imprimeTabs(-1); 
		 sr.endTag(null, "Placemark");
	     imprimeTabs(-1);
	     sr.endTag(null, "Document");
		 imprimeTabs(-1);
		 sr.endTag(null, "kml");		 
	     sr.endDocument();
	     sr.flush();
         fileos.close();
         Log.d(TAG, "Fichero cerrado correctamente");
		} catch (Exception e) {
			Log.e(TAG,"Error finalizando fichero.");
		}
	}

	@Override
	public void setEstado(boolean estado) {
		this.estado=estado;
	}

	@Override
	public boolean getEstado() {
		return estado;
	}
	
	/**
	 * Writes a newline and getDepth()+x tabs. getDepth counts the elements opened and not yet
	 * closed, and it still includes an element until its endTag, so x of 0 indents a new child and
	 * x of -1 aligns a closing tag with its opener. Example: inside kml, Document, Style and
	 * LineStyle the depth is 4. The opening LineStyle got 3 tabs (depth 3 before its startTag),
	 * and imprimeTabs(-1) gives its closing tag 3 tabs as well.
	 */
	private void imprimeTabs(int x){
		String s = "\n";
		for(int i =0; i<sr.getDepth()+x; i++){
			s += "\t";
		}
		try {
			sr.text(s);
		} catch (Exception e) {
			Log.e(TAG, "Error imprimendo tabulaciones: "+e.getMessage() );
		}	

	}

	@Override
	public void borraFichero() {
		nuevoFichero.delete();	
	}

}
