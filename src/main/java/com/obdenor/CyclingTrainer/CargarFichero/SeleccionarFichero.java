/*
 * Browses KML files on external storage as a list, one folder level at a time. The static ruta
 * list holds the names of the folders walked into, and actualizarListaFicheros joins them to list
 * that folder. The list shows a '..' row, visible subfolders, and files whose names contain
 * '.kml'. Tapping a folder pushes its name, while tapping '..' or pressing Back pops one. Tapping
 * a file asks for confirmation and then opens Tabs with the chosen path and route ID -2. A long
 * press opens a context menu for properties, delete and rename, and the target row is kept in
 * static fields until the dialog answers.
 */
package com.obdenor.CyclingTrainer.CargarFichero;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.obdenor.CyclingTrainer.R;
import com.obdenor.CyclingTrainer.Tabs;
import com.obdenor.CyclingTrainer.utilidades.Dialogos;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeleccionarFichero extends ListActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "SELECCIONAR FICHERO";

	/**
	 * Static, so the folder position outlives this activity instance within the process. Names are
	 * appended as-is, and they already end in '/' because folder rows are built that way.
	 */
	private static List<String> ruta = new ArrayList<String>();

	// Guarda el nombre del fichero seleccionado en la lista
	private static String nombreFichero;
	// Ruta del elemento seleccionado
	private static String rutaSeleccionado = "";
	private static String nombreSeleccionado = "";
	// Estado memoria
	private static boolean estadoMemoria;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.seleccionar_fichero);
		String estado = Environment.getExternalStorageState();
		// Comprobar la presencia de memoria SD
		if (Environment.MEDIA_MOUNTED.equals(estado)) {
			estadoMemoria = true;
		} else {
			estadoMemoria = false;
		}
		// Without mounted storage no adapter is set, so the list stays empty.
		if (estadoMemoria) {
			actualizarListaFicheros();
		}
		
		AdView adview = (AdView)findViewById(R.id.adView);
		AdRequest re = new AdRequest();
		re.addTestDevice("BX902NN9ZG");
		re.addTestDevice("HT08WPY10997");
		re.addTestDevice("9797C7328AF87893E43F6C516B623F69"); // Samsung galaxy
		adview.loadAd(re);
	}

	/**
	 * The folder flag is tested before the back flag, and any other row counts as a loadable file.
	 * nombreFichero is static and is read later by the confirmation button, so it must be set
	 * before the dialog is shown.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		nombreFichero = ((IconifiedText) getListView().getItemAtPosition(
				position)).getTexto();
		if (((IconifiedText) getListView().getItemAtPosition(position))
				.isCarpeta()) {
			ruta.add(nombreFichero);
			actualizarListaFicheros();
		} else if (((IconifiedText) getListView().getItemAtPosition(position))
				.isVolverAtras()) {
			volverAtras();
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.rutaSeleccionada);
			adb.setMessage(getString(R.string.cargarRuta, nombreFichero));
			adb.setPositiveButton(R.string.botonSi,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// La ID -2 es una ruta con fichero
							Intent i = new Intent(SeleccionarFichero.this,
									Tabs.class);
							String rutaCompleta = "";
							for (String s : ruta)
								rutaCompleta += s;
							// E.g. ruta ['maps/'] and 'ride.kml' give 'sdcard/maps/ride.kml'. Tabs
							// forwards this path to the map tab only when the ID extra is -2.
							i.putExtra(
									"com.obdenor.CyclingTrainer.HistorialPreciso.rutaFichero",
									"sdcard/" + rutaCompleta + nombreFichero);
							i
									.putExtra(
											"com.obdenor.CyclingTrainer.HistorialPreciso.usar_ruta_ID",
											-2);
							dialog.dismiss();
							startActivity(i);
							// Finishing removes the browser from the back stack, so Back from Tabs
							// does not return here.
							SeleccionarFichero.this.finish();
						}
					});
			adb.show();
		}
	}

	/**
	 * Requires a non-empty ruta, since remove(-1) would throw. Both the back key handler and the
	 * '..' row, which only exists below the root, meet this rule.
	 */
	private void volverAtras() {
		ruta.remove(ruta.size() - 1);
		actualizarListaFicheros();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int posicion = info.position;
		// A menu appears only for a selectable row of this list. The '..' row is not selectable,
		// so long-pressing it shows nothing.
		if ((v.getId() == getListView().getId())
				&& ((IconifiedText) ((ListView) v).getItemAtPosition(posicion))
						.isSeleccionable()) {
			menu.setHeaderTitle(R.string.menuContexPropiedades);
			menu.setHeaderIcon(R.drawable.iconologo);
			String[] menuItems = getResources().getStringArray(
					R.array.menu);
			// Solo los ficheros se pueden borrar y renombrar
			for (int i = 0; i < menuItems.length; i++) {
				// Item IDs equal the array index. onContextItemSelected matches items by title
				// instead, so titles in the menu array must stay unique.
				if (!((IconifiedText) ((ListView) v).getItemAtPosition(posicion))
						.isCarpeta())
					menu.add(Menu.NONE, i, i, menuItems[i]);
				else {
					if (!menuItems[i].
							equals(this.getResources().getString(R.string.menuContexBorrar))
							&&
						!menuItems[i].
							equals(this.getResources().getString(R.string.menuContexRenombrar))
							)
						menu.add(Menu.NONE, i, i, menuItems[i]);
				}
			}
		}
		return;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		IconifiedText elementoFichero = (IconifiedText) getListAdapter().getItem(
				info.position);

		if (item.getTitle().equals(
				this.getResources().getString(R.string.menuContexPropiedades))) {
			Intent i = new Intent(this, PropiedadesFichero.class);
			i.putExtra("com.anghc.propiedadesfichero", elementoFichero
					.getRutaCompleta()
					+ elementoFichero.getTexto());
			startActivity(i);
		} else if (item.getTitle().equals(
				this.getResources().getString(R.string.menuContexBorrar))) {
			// Indico ruta seleccionado
			rutaSeleccionado = elementoFichero.getRutaCompleta();
			nombreSeleccionado = elementoFichero.getTexto();
			mostrarDialogoBorrar();

		} else if (item.getTitle().equals(
				this.getResources().getString(R.string.menuContexRenombrar))) {
			nombreSeleccionado = elementoFichero.getTexto();
			rutaSeleccionado = elementoFichero.getRutaCompleta();
			mostrarDialogoRenombrar();
		}
		return true;
	}

	/**
	 * KeyListener para interceptar el evento del botón "Volver". En vez de
	 * salirse de la aplicación, lo que hacemos es cambiar de carpeta.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At the root, Back falls to the default handling, which leaves the activity. In a
		// subfolder it goes up one level.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ruta.size() == 0) {
				return super.onKeyDown(keyCode, event);
			} else {
				volverAtras();
				return true;
			}
		}
		// Every other key is reported as handled and gets no default processing.
		return true;
	}

	protected void mostrarDialogoBorrar() {
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Path is the row's prefix plus its name, e.g. 'sdcard/maps/' + 'ride.kml'.
					File f = new File(rutaSeleccionado + nombreSeleccionado);
					if (f.delete())
						Toast.makeText(SeleccionarFichero.this, R.string.menuContexBorrarToastSI, Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(SeleccionarFichero.this, R.string.menuContexBorrarToastNO, Toast.LENGTH_SHORT)
								.show();
					dialog.dismiss();
					// The list is refreshed after either outcome so it matches the storage.
					actualizarListaFicheros();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};
		AlertDialog dialogoBorrar = Dialogos.dialogoConfirmacion(
				SeleccionarFichero.this, R.string.menuContexBorrar,
				R.string.menuContexBorrarMensaje,
				R.string.menuContexBorrarSI, R.string.menuContexBorrarNO, l);
		dialogoBorrar.show();
	}

	protected void mostrarDialogoRenombrar() {

		AlertDialog dialogoRenombrar = new AlertDialog.Builder(
				SeleccionarFichero.this).create();
		dialogoRenombrar.setTitle(R.string.menuContexRenombrarTitulo);
		dialogoRenombrar.setMessage(this.getResources().getString(
				R.string.menuContexRenombrarMensaje));
		dialogoRenombrar.setCancelable(true);
		final EditText input = new EditText(SeleccionarFichero.this);
		input.setText(nombreSeleccionado);
		dialogoRenombrar.setView(input);

		dialogoRenombrar.setButton(this.getResources().getString(
				R.string.menuContexRenombrarSI),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String nuevoNombre = input.getText().toString();
						// Forces the '.kml' extension so the renamed file still passes the list
						// filter: 'ride.KML' becomes 'ride.kml' and 'ride' becomes 'ride.kml'.
						// replace changes every '.KML' in the name, not only the last one.
						if (nuevoNombre.endsWith(".KML")) {
                            Log.d(TAG,"KML GRANDE");
							nuevoNombre = nuevoNombre.replace(".KML", ".kml");
                        }
						else if (!nuevoNombre.endsWith(".kml"))
							nuevoNombre = nuevoNombre + ".kml";
						File f = new File(rutaSeleccionado
								+ nombreSeleccionado);
						// renameTo reports failure by returning false, not by throwing, and that
						// selects the failure toast.
						if (f.renameTo(new File(rutaSeleccionado + nuevoNombre)))
							Toast.makeText(SeleccionarFichero.this,
									R.string.menuContexRenombrarToastSI,
									Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(SeleccionarFichero.this,
									R.string.menuContexRenombrarToastNO,
									Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						actualizarListaFicheros();
					}
				});

		dialogoRenombrar.setButton2(this.getResources().getString(
				R.string.menuContexRenombrarNO),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						return;
					}
				});
		dialogoRenombrar.show();

	}

	/**
	 * Actualiza la ListView con los ficheros contenidos en ruta.
	 */
	private void actualizarListaFicheros() {
		// Joins ruta into a relative path such as 'maps/2011/' and resolves it under the external
		// storage directory.
		String rutaCompleta = "";
		for (String s : ruta)
			rutaCompleta += s;
		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
		// Sacamos los ficheros de ruta
		File directorio = new File(Environment.getExternalStorageDirectory(),
				rutaCompleta);

		// The sort uses File's natural order, which compares full paths.
		// A folder that cannot be listed gives null and shows as empty.
		File[] ficheros = directorio.listFiles();
		List<File> ordenados = new ArrayList<File>();
		if (ficheros != null) for (File f : ficheros)
			ordenados.add(f);
		// Los ordenamos para mostrarlo en la lista.
		Collections.sort(ordenados);
		// Si no estamos en la raiz mostrar la primera línea: "volver atrás".
		if (ruta.size() != 0) {
			// The '..' row carries the back flag and is not selectable, so it takes taps but opens
			// no context menu.
			IconifiedText item = new IconifiedText(
					"..",
					this.getResources().getDrawable(
							R.drawable.carpeta_atras), "sdcard/" + rutaCompleta,
					false, true);
			item.setSeleccionable(false);
			itla.addItem(item);
		}
		for (File fichero : ordenados) {
			// Hidden or dot-named folders fall to the else branch, where they show only if the
			// name contains '.kml'. The check is case-sensitive and matches anywhere in the name,
			// so 'a.kml.bak' is listed and 'A.KML' is not.
			if (fichero.isDirectory()
					&& !(fichero.getName().startsWith(".") || fichero
							.isHidden())) {
				itla.addItem(new IconifiedText(fichero.getName() + "/",
						this.getResources().getDrawable(R.drawable.carpeta),
						"sdcard/" + rutaCompleta, true, false));
			} else {
				if (fichero.getName().contains(".kml"))
					itla
							.addItem(new IconifiedText(fichero.getName(),
									this.getResources().getDrawable(
											R.drawable.kml), "sdcard/"
											+ rutaCompleta));
			}
		}
		setListAdapter(itla);
		this.registerForContextMenu(getListView());
		// The title shows the current folder, e.g. 'sdcard/maps/'.
		this.setTitle("sdcard/" + rutaCompleta);
		getListView().setOnItemClickListener(this);
	}
}
