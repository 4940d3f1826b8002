/*
 * Shows a properties screen for the path passed in the 'com.anghc.propiedadesfichero' extra: its
 * name, type, size and location. For a folder, it counts files and subfolders one level down and
 * sums the file lengths, all on the UI thread. For a file, it shows a progress dialog and parses
 * the file as KML on a worker thread, counting Point coordinates that pass a check. It then sends
 * a message to handler, which fills in the count, size and location. The fields f, tamaño and
 * trackpoints carry data from onCreate and the worker thread to handler.
 */
package com.obdenor.CyclingTrainer.CargarFichero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdenor.CyclingTrainer.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropiedadesFichero extends Activity {

	private static File f;
	private static String ruta;
	private static List<Oferta> coordenadas;
	private static int trackpoints;
	private static final String TAG = "PROPIEDADES FICHERO";
	/**
	 * Bytes shown in the size row: the file's own length, or for a folder the sum of its direct
	 * child files.
	 */
	private long tamaño;
	private TextView contenido;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.propiedades_fichero);

		ruta = getIntent().getStringExtra("com.anghc.propiedadesfichero"); //$NON-NLS-1$
		f = new File(ruta);
		TextView tituloArchivo = (TextView) findViewById(R.id.propArchivo);
		tituloArchivo.setText(f.getName());

		TextView tipo = (TextView) this.findViewById(R.id.propTablaTipoTexto);
		ImageView icono = (ImageView) this.findViewById(R.id.propIcono);
		contenido = (TextView) this.findViewById(R.id.propTablaContenidoTexto);
		
		tamaño = f.length();
		
		// Si es carpeta, contar los archivos y carpetas que contiene
		if (!f.isFile()) {
			tipo.setText(R.string.propTipoCarpeta);
			int archivos = 0;
			int carpetas = 0;
			// Subfolders add nothing to the total; only files directly inside are summed.
			tamaño = 0L;
			// A folder that cannot be listed gives null and counts as empty.
			File[] lista = f.listFiles();
			if (lista != null) for(File ff: lista)
				if(ff.isFile()) {
					tamaño += ff.length();
					archivos += 1;
				}
				else
					carpetas += 1;
			contenido.setText(archivos + " " + this.getResources().getString(R.string.propContenidoArchivos) + "; " + carpetas + " " + this.getResources().getString(R.string.propContenidoCarpetas));
			icono.setImageResource(R.drawable.carpeta);
			((TextView) findViewById(R.id.propTablaTamanoTexto)).setText(formateaTamañoFichero(tamaño));
			((TextView) findViewById(R.id.propTablaUbicacionTexto)).setText(f.getAbsolutePath());
		}
		else {
			// hilo cargar ruta
			final ProgressDialog pd = ProgressDialog.show(PropiedadesFichero.this, "",
					"Analizando...", true, false);
	
			trackpoints = 0;
			new Thread(new Runnable() {
				public void run() {
					trackpoints = cargaCoordenadas();
					// View updates run in handler, which was created on the UI thread, because
					// views cannot be touched from this worker thread. The message is sent only
					// after trackpoints is assigned.
					handler.sendEmptyMessage(0);
					pd.dismiss();
				}
			}).start();
		}

	}
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			contenido.setText(trackpoints + " Trackpoints");
			TextView tablaTamanoTexto = (TextView) findViewById(R.id.propTablaTamanoTexto);
			tablaTamanoTexto.setText(formateaTamañoFichero(tamaño));
			TextView tablaUbicacionTexto = (TextView) findViewById(R.id.propTablaUbicacionTexto);
			tablaUbicacionTexto.setText(f.getAbsolutePath());
		}

	};
	
	/**
	 * Parses f as a DOM document and takes the first 'coordinates' child of each Point element.
	 * Its text is split on commas into longitude, latitude and altitude, in that order, and only
	 * points with a non-zero latitude are kept. E.g. '-3.7,40.4,650' gives longitude -3.7,
	 * latitude 40.4 and altitude 650. Any exception is logged and yields 0, discarding points
	 * already counted: a malformed file, a Point without coordinates, or a non-numeric token.
	 */
	private int cargaCoordenadas() {

		ruta = getIntent().getStringExtra("ruta"); //$NON-NLS-1$ 
		coordenadas = new ArrayList<Oferta>();

		// Obtenemos la Factoria de Document Builders
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// No expandir referencias a entidades del fichero
		dbf.setExpandEntityReferences(false);
		try {
			// A partir de ella, el document builer propiamente dicho
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Y de él, el parseador del KML
			Document doc = db.parse(f);

			// normalize merges adjacent text nodes, so the whole coordinate string below sits in a
			// single first child.
			doc.getDocumentElement().normalize();
			// Todos los nodos Point
			NodeList puntos = doc.getElementsByTagName("Point");
			for (int i = 0; i < puntos.getLength(); i++) {
				Node nodo = puntos.item(i);
				if (nodo.getNodeType() == Node.ELEMENT_NODE) {
					Element punto = (Element) nodo;
					// Primer elemento "coordinates" del Point
					NodeList listaCoordinates = punto
							.getElementsByTagName("coordinates");
					Element elementoCoordinates = (Element) listaCoordinates.item(0);
					NodeList hijos = elementoCoordinates.getChildNodes();

					// Formato: longitud,latitud,altitud
					String coordenada = hijos.item(0).getNodeValue();
					StringTokenizer c = new StringTokenizer(coordenada, ",");
					Oferta coord = new Oferta();
					// Missing tokens leave the matching Oferta fields unset.
					if (c.hasMoreTokens())
						coord.setLongitud(new Double(c.nextToken()));
					if (c.hasMoreTokens())
						coord.setLatitud(new Double(c.nextToken()));
					if (c.hasMoreTokens())
						coord.setAltitud(new Double(c.nextToken()));
					if (coord.getLatitud() != 0 && coord.getLatitud() != 0) {
						coordenadas.add(coord);
					} else
						Log.e(TAG, "Error coordenada :" + coord);
				}

			}
			return coordenadas.size();
		} catch (Exception e) {
			Log.e(TAG, "Error parseando KML.", e);
		}

		return 0;
	}
	
	/**
	 * 
	 * @param f
	 *            Tamaño en bytes.
	 * @return String formateado con KBytes, MBytes o GBytes.
	 */
	private String formateaTamañoFichero(Long f) {
		// Divides by 1024 while the value stays above 1024, at most three times, and appends the
		// raw byte count whenever any division happened. E.g. 1536 gives '1.5KB (1536 Bytes)',
		// exactly 1024 stays '1024 Bytes', and 3145728 gives '3MB (3145728 Bytes)'. The decimal
		// separator follows the default locale.
		double tam = f;
		double tamBytes = tam;
		String s;
		DecimalFormat dosDecimales = new DecimalFormat("#.##");
		if (tam > 1024) {
			tam = tam / 1024;
			if (tam > 1024) {
				tam = tam / 1024;
				if (tam > 1024) {
					tam = tam / 1024;
					s = dosDecimales.format(tam) + "GB ("
							+ dosDecimales.format(tamBytes) + " Bytes)";
				} else
					s = dosDecimales.format(tam) + "MB ("
							+ dosDecimales.format(tamBytes) + " Bytes)";
			} else
				s = dosDecimales.format(tam) + "KB ("
						+ dosDecimales.format(tamBytes) + " Bytes)";
		} else
			s = dosDecimales.format(tam) + " Bytes";
		return s;
	}
}
