package com.obdenor.CyclingTrainer.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos de la aplicación. La tabla ruta guarda los totales de cada entrenamiento; la tabla
 * datosRutas la crea ServicioEntrenamiento.addRuta. onCreate se llama también sobre una base de
 * datos ya abierta, por eso la tabla se crea solo si no existe.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String NOMBRE_BD = "CyclingTrainer.db";
	private static final int VERSION_BD = 1;

	public MySQLiteOpenHelper(Context context) {
		super(context, NOMBRE_BD, null, VERSION_BD);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ruta ( "
				+ "_idRuta INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "fecha TEXT, "
				+ "distancia REAL, "
				+ "tiempo INTEGER, "
				+ "media REAL, "
				+ "maxima REAL, "
				+ "calorias REAL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
