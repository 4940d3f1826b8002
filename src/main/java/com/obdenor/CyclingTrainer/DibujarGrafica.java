package com.obdenor.CyclingTrainer;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Gráfica de altitud o de velocidad de una ruta del historial. El extra trae el id de la ruta y
 * la columna de datosRutas que se dibuja: 6 altitud, 7 velocidad (en m/s, que se muestra en km/h
 * o en mph según las unidades elegidas).
 */
public class DibujarGrafica extends Activity {

	private static final String TAG = "DIBUJAR GRAFICA";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ArrayList<Integer> datos = getIntent().getIntegerArrayListExtra(
				"com.obdenor.CyclingTrainer.HistorialPreciso.grafica");
		int idRuta = datos.get(0);
		int columna = datos.get(1);
		// Factor de conversión de la velocidad, de m/s a km/h o a mph
		double factor = 1;
		if (columna == 7) {
			factor = 3.6;
			if (!Prefs.getSharedPreferences(this).getBoolean("unidadesMedida", true))
				factor = factor / 1.609344;
		}

		ArrayList<Float> valores = new ArrayList<Float>();
		MySQLiteOpenHelper dboh = new MySQLiteOpenHelper(this);
		SQLiteDatabase db = dboh.getReadableDatabase();
		try {
			Cursor c = db.query("datosRutas", null, "idRuta = ?",
					new String[] {String.valueOf(idRuta)}, null, null, "_ID");
			while (c.moveToNext())
				valores.add((float) (c.getDouble(columna) * factor));
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "Error leyendo los puntos de la ruta: " + e.getMessage());
		}
		db.close();
		dboh.close();

		// Cinco etiquetas verticales, de arriba abajo: del máximo al mínimo
		float max = 0, min = 0;
		for (int i = 0; i < valores.size(); i++) {
			if (i == 0 || valores.get(i) > max) max = valores.get(i);
			if (i == 0 || valores.get(i) < min) min = valores.get(i);
		}
		DecimalFormat unDecimal = new DecimalFormat("#0.0");
		String[] etiquetasVerticales = new String[5];
		for (int i = 0; i < 5; i++)
			etiquetasVerticales[i] = unDecimal.format(max - (max - min) * i / 4);

		String titulo = getResources().getString(columna == 6
				? R.string.grafica_altitud_titulo : R.string.grafica_velocidad_titulo);
		setContentView(new Grafica(this, valores, titulo, null, etiquetasVerticales));
	}
}
