/*
 * Writes a recorded track as a GPX 1.1 file in a CyclingTrainer folder on external storage. The
 * constructor creates the file and binds an XML serializer to it. inicializa opens gpx, metadata,
 * trk and trkseg, each escribeCoordenada appends a timestamped trkpt, and cierraFichero closes
 * those elements and the stream. The shared tabs counter is raised and lowered across these
 * methods, so they must run in that order; the waypoint calls write nothing here.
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
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

public class ExportarGPX implements ExportarArchivo {
	private final String TAG = "GeneradorGPX";
    
    private FileOutputStream fileos;
    private XmlSerializer sr;
    
	private String nombreFichero;
	private File nuevoFichero;
	/**
	 * True only when storage was mounted and every constructor step succeeded; callers read it
	 * through getEstado.
	 */
	private boolean estado = false;
	private Date f; //fecha del sistema
	// GPX times are in UTC. Fields are not zero-padded, so 9:05:03 prints as 9:5:3.
	private SimpleDateFormat utc = new SimpleDateFormat("yyyy-M-d'T'H:m:s'Z'");
	/**
	 * Indentation level read by imprimeTabs; inicializa leaves it at 2 for trkpt lines and
	 * cierraFichero walks it back down to -1.
	 */
	private int tabs;
		
	public ExportarGPX(){
		// Every file step below runs only when external storage is mounted; a failure at any step
		// clears estado, but the following steps still run.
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
			nombreFichero = formato.format(f) + ".gpx";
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
			
			tabs = 0;
        }
    }
	
	@Override
	public void inicializa(){
		try {
			f = new Date();
			// The UTC zone is set here rather than in the constructor, so timestamps come out in
			// UTC only after inicializa has run.
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			// false writes standalone='no' in the XML declaration.
			sr.startDocument("UTF-8", false);
	        sr.text("\n");
			sr.startTag(null, "gpx");
			tabs++;
			sr.attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1");
			sr.attribute(null, "version", "1.1");
			sr.attribute(null, "creator", "CyclingTrainer");
			
			//metadata
			sr.text(imprimeTabs());
			sr.startTag(null, "metadata");
			tabs ++;
			sr.text(imprimeTabs());
			sr.startTag(null, "time");
			sr.text(utc.format(f));
			sr.endTag(null, "time");
			sr.endTag(null, "metadata");
			tabs--;
			
			sr.text(imprimeTabs());
			sr.startTag(null, "trk");
			sr.text(imprimeTabs());
			sr.startTag(null, "name");
			// Built from Date's legacy getters: the year needs 1900 added and the month needs 1
			// added because months count from 0; no part is zero-padded.
			sr.text( "" + (f.getYear()+1900) + "_" + (f.getMonth()+1) + "_" + f.getDate() + "_" + f.getHours() + "_" + f.getMinutes()+ ".gpx");
			sr.endTag(null, "name");
			tabs++;
			
			sr.text(imprimeTabs());
			sr.startTag(null, "trkseg");
		} catch (Exception e) {
			Log.e(TAG,"Error iniciando gpx: " + e.getMessage());
		}
	}

	@Override
	public void cierraFichero() {
		try {
   
			// Closing mirrors inicializa: tabs is 2, 1 and 0 for trkseg, trk and gpx and ends at
			// -1, which imprimeTabs turns into a bare newline.
			sr.text(imprimeTabs());
	        sr.endTag(null, "trkseg");
	        tabs--;
	        sr.text(imprimeTabs());
	        sr.endTag(null, "trk");
	        tabs--;
	        sr.text(imprimeTabs());
	        sr.endTag(null, "gpx");
	        tabs--;
	       
	        sr.endDocument();
	        sr.flush();
            fileos.close();
            Log.d(TAG, "Fichero cerrado correctamente");
		} catch (Exception e) {
			Log.e(TAG,"Error cerrando gpx: " + e.getMessage());
		}
		
	}

	@Override
	public void escribeWaypoint(String fecha, String hora, String latitud, String longitud, String altitud) {
		//no estan implementados
		
	}
	
	public void finWaypoints(){
		//tampoco ....
	}

	@Override
	public void escribeCoordenada(String latitud, String longitud, String altitud) {
		try {
			// Each point is stamped with the time of this call, not the time of the fix, and
			// formatted by utc.
			f= new Date();
			//trkpt
			sr.text(imprimeTabs());
			sr.startTag(null, "trkpt");
			sr.attribute(null, "lat", ""+latitud);
			sr.attribute(null, "lon", ""+longitud);
			// ele and time sit one level deeper than trkpt; tabs is restored before the closing
			// tag so the next point starts at the trkseg level.
			tabs++;
			sr.text(imprimeTabs());
			sr.startTag(null, "ele");
				sr.text(altitud);
			sr.endTag(null, "ele");
			sr.text(imprimeTabs());
			sr.startTag(null, "time");
			sr.text(utc.format(f));
			sr.endTag(null, "time");

			tabs--;
			sr.text(imprimeTabs());
			sr.endTag(null, "trkpt");

		} catch (Exception e) {
			Log.e(TAG,"Error escribiendo coordenada: " + e.getMessage());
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
	 * Returns a newline plus one tab per tabs level; for tabs of 0 or below it returns just a
	 * newline.
	 */
	private String imprimeTabs(){
		String s = "\n";
		for(int i =0; i<tabs; i++){
			s += "\t";
		}
		return s;
	}

	@Override
	public void borraFichero() {
		nuevoFichero.delete();	
	}

}
