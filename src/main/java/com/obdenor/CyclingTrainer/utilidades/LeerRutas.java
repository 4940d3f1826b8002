package com.obdenor.CyclingTrainer.utilidades;

import android.util.Log;

import com.obdenor.CyclingTrainer.CargarFichero.Oferta;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lectura de rutas guardadas en ficheros KML.
 */
public class LeerRutas {

	private static final String TAG = "LEER RUTAS";

	/**
	 * Devuelve los puntos (elementos Point) del fichero KML en ruta, cuyas coordenadas se leen como
	 * "longitud,latitud,altitud". Los puntos de latitud 0 se descartan; si el fichero no se puede
	 * leer no se devuelve ninguno.
	 */
	public static Iterator<Oferta> coordenadasArchivo(String ruta) {
		List<Oferta> coordenadas = new ArrayList<Oferta>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			Document doc = dbf.newDocumentBuilder().parse(new File(ruta));
			NodeList puntos = doc.getElementsByTagName("Point");
			for (int i = 0; i < puntos.getLength(); i++) {
				Element coordinates = (Element) ((Element) puntos.item(i))
						.getElementsByTagName("coordinates").item(0);
				StringTokenizer c = new StringTokenizer(coordinates.getFirstChild().getNodeValue(), ",");
				Oferta coord = new Oferta();
				if (c.hasMoreTokens())
					coord.setLongitud(Double.parseDouble(c.nextToken()));
				if (c.hasMoreTokens())
					coord.setLatitud(Double.parseDouble(c.nextToken()));
				if (c.hasMoreTokens())
					coord.setAltitud(Double.parseDouble(c.nextToken()));
				if (coord.getLatitud() != 0)
					coordenadas.add(coord);
				else
					Log.e(TAG, "Error coordenada :" + coord);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error leyendo la ruta " + ruta, e);
			coordenadas.clear();
		}
		return coordenadas.iterator();
	}
}
