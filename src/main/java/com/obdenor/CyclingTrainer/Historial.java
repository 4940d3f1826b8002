package com.obdenor.CyclingTrainer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;
import com.obdenor.CyclingTrainer.utilidades.Dialogos;

import java.text.DecimalFormat;

/**
 * Lists every stored route, highest _idRuta first, under month headers. Tapping a row opens its
 * detail, and a long press offers to delete it.
 */
public class Historial extends Activity {

	private static final String TAG = "HISTORIAL";

	private Context cntx;
	private SQLiteDatabase db;
	private MySQLiteOpenHelper dboh;
	private TableLayout tabla;

	/**
	 * Month and year of the last header written. Both start at 0, which no parsed month equals, so
	 * the first route always gets a header.
	 */
	private int mesActual = 0;
	private int anyoActual = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ocultar barra de título y barra de notificaciones (Pantalla completa)
		// Quitar la barra de titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Quitar barra de notificaciones
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.historial);

		cntx = this;

		tabla = (TableLayout) findViewById(R.id.tablaHistorial);

		// Creación de un nuevo helper para acceder a la base de datos
		dboh = new MySQLiteOpenHelper(this);
		// The database is only needed while the table is built, and it is closed again before
		// onCreate returns.
		db = dboh.getReadableDatabase();

		// Información que se quiere consultar de cada ruta
		String[] columnas = { "_idRuta", "fecha", "distancia" };

		// Se consulta la información de las rutas en la base de datos
		Cursor c = getRutas(columnas);

		// With no routes nothing is added and the table stays empty.
		if (c != null && c.getCount() > 0) {
			mostrarRutas(c);
		}
		if (!c.isClosed()) {
			c.close();
		}
		// Cerrar la base de datos cuando termine
		if (db.isOpen()) {
			db.close();
		}
		dboh.close();
		// Anuncio
		// Crear Ad
		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest re = new AdRequest();
		re.addTestDevice("BX902NN9ZG");
		re.addTestDevice("HT08WPY10997");
		re.addTestDevice("976A6E907EE93A23B75CFC0BF56A37B5");
		adview.loadAd(re);
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	// Método para acceder a la base de datos y crear el cursor
	public Cursor getRutas(String[] columnas) {

		Cursor cursor = null;
		// El resultado se ordena por _idRuta descendente
		try {
			// Returns null if the query throws; the error is only logged.
			cursor = db.query("ruta", columnas, "", null, "", "", "_idRuta DESC"
					);
		} catch (Exception e) {
			Log.e(TAG, "Error al consultar rutas en historial: "
					+ e.getMessage());
		}
		return cursor;

	}

	// Método para mostrar la tabla de rutas
	private void mostrarRutas(final Cursor cursor) {

		String[] meses = {
				getResources().getString(R.string.enero),
				getResources().getString(R.string.febrero),
				getResources().getString(R.string.marzo),
				getResources().getString(R.string.abril),
				getResources().getString(R.string.mayo),
				getResources().getString(R.string.junio),
				getResources().getString(R.string.julio),
				getResources().getString(R.string.agosto),
				getResources().getString(R.string.septiembre),
				getResources().getString(R.string.octubre),
				getResources().getString(R.string.noviembre),
				getResources().getString(R.string.diciembre)};

		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
         // Rellenar la tabla con los datos.
		// (moveToNext para mover el cursor a la siguiente ruta
		while (cursor.moveToNext()) {

			// Obtención de los datos del cursor (columnas de la consulta)
			final int id = cursor.getInt(0);
			// Indices 0 to 2 follow the order of columnas in onCreate. fecha is read by position:
			// characters 3-4 are the month and 6-9 the year, so it must hold a two-digit day, a
			// separator, a two-digit month, a separator and a four-digit year.
			String fecha = cursor.getString(1);
			int mes = Integer.parseInt(fecha.substring(3, 5));
			int anyo = Integer.parseInt(fecha.substring(6, 10));
			final double distancia = cursor.getDouble(2);

			// Escuchadores para cada fila de la tabla
			OnClickListener ocl = new OnClickListener() {

				// Opens the detail for this row's id and finishes this screen; HistorialPreciso
				// starts Historial again when back is pressed.
				public void onClick(View v) {
					// Se crea el intent para mostrar el historial preciso
					Intent i = new Intent(cntx, HistorialPreciso.class);
					i.putExtra("com.obdenor.CyclingTrainer.ID", id);
					startActivity(i);
					finish();
				}
			};
			// Cuando es pulsación larga aparece un cuadro de diálogo para
			// borrar el elemento de la lista
			OnLongClickListener olcl = new OnLongClickListener() {

				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				public boolean onLongClick(View v) {
					Dialogos.dialogoConfirmacion(cntx,
							R.string.aviso_his_pre_borrar_titulo,
							R.string.aviso_his_pre_borrar_mensaje,
							R.string.botonSi, R.string.botonNo,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// After the delete, Historial is started again and this
									// instance finished, so the table is rebuilt without the
									// route.
									if (which == DialogInterface.BUTTON_POSITIVE) {
										MySQLiteOpenHelper dboh = new MySQLiteOpenHelper(
												cntx);
										db = dboh.getWritableDatabase();
										// Se borra la ruta de la base de datos
										db.delete("ruta", "_idRuta=?",
												new String[] { String
														.valueOf(id) });
										dboh.close();

										// Cerrar la base de datos cuando
										// termine
										db.close();

										// Vuelta a la actividad de Historial
										startActivity(new Intent(cntx,
												Historial.class));

										dialog.dismiss();
										finish();
									} else {
										dialog.dismiss();
									}
								}
							}).show();
					return true;
				}
			};

			
			// Para cada mes se crea una cabecera para las distintas rutas
			if (mesActual != mes || anyoActual != anyo) {
				mesActual = mes;
				anyoActual = anyo;
				// Añadir el separador entre rutas
				TableRow tr = new TableRow(this);
				tr.setBackgroundResource(R.drawable.separador_historial);
				TextView tv = new TextView(this);
				tv.setGravity(Gravity.LEFT);
				tv.setTextSize(20);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setTextColor(Color.BLACK);
				tv.setPadding(5, 5, 5, 5);
				// Months parse as 1 to 12, but the array index runs 0 to 11.
				mes = mes - 1;
				tv.setText(meses[mes] + " " + anyo + ":");
				// Alineamiento de las columnas:
				TableRow.LayoutParams lp = new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						0.7f);
				tr.addView(tv, lp);

				TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tlp.setMargins(0, 2, 0, 0);
				tabla.addView(tr, tlp);

				// Data rows use these indented params from the first header on. Since the first
				// row always gets a header, every data row is indented.
				layoutParams = new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 2, 3, 0);

			} 
			// Insertar los datos de esa ruta en la tabla
			TableRow tr = new TableRow(this);
			tr.setOnClickListener(ocl);
			tr.setOnLongClickListener(olcl);
			tr.setBackgroundResource(R.drawable.fila_historial);
			tr.setFocusable(true);

			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER_HORIZONTAL); // (Hace que lo que
														// escriba se centre en
														// el textview)
			tv.setTextSize(20);
			tv.setPadding(5, 5, 5, 5);
			tv.setText(fecha);
			tv.setTextColor(Color.BLACK);
			// Alineamiento de las columnas
			TableRow.LayoutParams lp = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.7f);
			tr.addView(tv, lp);

			TextView tv1 = new TextView(this);
			tv1.setGravity(Gravity.CENTER_HORIZONTAL); // (Hace que lo que
													   // escriba se centre en
													   // el textview)
			tv1.setTextSize(20);
			tv1.setPadding(5, 5, 5, 5);
			tv1.setTextColor(Color.BLACK);

			DecimalFormat tresDecimales = new DecimalFormat("#0.000");
			// distancia is stored in metres and shown in kilometres with three decimals; for
			// example, 12345.6 becomes 12.346.
			tv1.setText(tresDecimales.format(distancia / 1000));

			lp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0.3f);
			tr.addView(tv1, lp);

			tabla.addView(tr, layoutParams);
		}

	}

}
