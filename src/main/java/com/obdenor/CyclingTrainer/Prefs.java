/*
 * Runs the settings screen and keeps it consistent while the user edits it. The screen is loaded
 * from R.layout.prefs into a named preferences file that the two static helpers also use, so other
 * code reads the same values. Text-to-speech options are enabled or disabled from the "tts" and
 * "tts_seleccion_modo" values, both at creation and after any change. The export type follows
 * "exportar". Distance choices carry a " Km" or " mi" suffix that is swapped when the units
 * checkbox flips. Two clickable items open the GPS frequency activity or a dialog that deletes the
 * history database file.
 */
package com.obdenor.CyclingTrainer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.WindowManager.LayoutParams;

import com.obdenor.CyclingTrainer.DB.MySQLiteOpenHelper;

import java.io.File;

public class  Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

	private static final String TAG = "PREFS";
	private Preference pref_frec_GPS, borrar_historial;
	private ListPreference pref_modo, pref_modo_tiempo, pref_modo_distancia, exportar_tipo;
	private PreferenceScreen pref_datos;
	private CheckBoxPreference unidades;
	private SharedPreferences sharedPreferences;
	private SQLiteOpenHelper dboh;
	private SQLiteDatabase db;
	/**
	 * Name of the preferences file shared by this screen and the static helpers.
	 */
	private static final String NOMBRE_SHARED_PREFS = "com.obdenor.CyclingTrainer";
	
    /**
     * Opens the same named file the screen writes to, so values read here match what the user
     * chose.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
            return context.getSharedPreferences(Prefs.NOMBRE_SHARED_PREFS, PreferenceActivity.MODE_WORLD_READABLE);
    }
    
    /**
     * Applies the XML defaults to the named file; passing false makes it skip this once defaults
     * have been applied before.
     */
    public static void setDefaultValues(Context context) {
            PreferenceManager.setDefaultValues(context, Prefs.NOMBRE_SHARED_PREFS,PreferenceActivity.MODE_WORLD_READABLE, R.layout.prefs, false);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		
		// Indico el nombre del fichero donde quiero que se guarden las preferencias
		getPreferenceManager().setSharedPreferencesName(Prefs.NOMBRE_SHARED_PREFS);

		// Pantalla completa
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
	                
        // Must come after the file name is set, so the loaded preferences read from and save to
        // that file.
        addPreferencesFromResource(R.layout.prefs);
        
        pref_modo = (ListPreference)getPreferenceScreen().findPreference("tts_seleccion_modo");
        pref_modo_tiempo = (ListPreference)getPreferenceScreen().findPreference("tts_modo_tiempo");
        pref_modo_distancia = (ListPreference)getPreferenceScreen().findPreference("tts_modo_distancia");
        pref_datos = (PreferenceScreen) getPreferenceScreen().findPreference("datos_tts");
        
        pref_frec_GPS = getPreferenceScreen().findPreference("frec_GPS");
        
        unidades = (CheckBoxPreference)getPreferenceScreen().findPreference("unidadesMedida");
        
        exportar_tipo = (ListPreference) getPreferenceScreen().findPreference("exportar_tipo");
        
        //borrar resultados historial
        borrar_historial = getPreferenceScreen().findPreference("borrar_historial");
        borrar_historial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
			public boolean onPreferenceClick(Preference preference) {
        		mostrar_dialogo_confirmacion_borrar_historial();
				return true;
			}
		});
        
        // El layout tendrá los valores predeterminados que aparecen definidos en el XML y en el objeto SharedPrefs
        sharedPreferences = getPreferenceScreen().getSharedPreferences();

		// A change to any key, not only the handled ones, triggers onSharedPreferenceChanged;
		// onDestroy removes this registration.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		unidades.setOnPreferenceChangeListener(this);
		
		// The checkbox defaults to true, meaning kilometres. newEntries is the same array as
		// entries, so the suffix is written in place: an entry "5" becomes "5 Km" or "5 mi".
		if (sharedPreferences.getBoolean("unidadesMedida", true)) {
    		CharSequence[] entries = pref_modo_distancia.getEntries();
    		CharSequence[] newEntries = entries;
            for (int i=0; i<entries.length; i++) {
            	String entrada = entries[i].toString() + " Km";
            	newEntries[i] = entrada;
            }
            pref_modo_distancia.setEntries(newEntries);
    	} else {
    		CharSequence[] entries = pref_modo_distancia.getEntries();
    		CharSequence[] newEntries = entries;
            for (int i=0; i<entries.length; i++) {
            	String entrada = entries[i].toString() + " mi";
            	newEntries[i] = entrada;
            }
            pref_modo_distancia.setEntries(newEntries);
    	}
		
		// Configuración de las opciones de TTS según se pulsen
	    if (!sharedPreferences.getBoolean("tts", false)) {
	    	pref_modo.setEnabled(false);
	    	pref_modo_tiempo.setEnabled(false);
	    	pref_modo_distancia.setEnabled(false);
	        	
	    	pref_datos.setEnabled(false);
	    } else {
	    	pref_modo.setEnabled(true);
	        pref_datos.setEnabled(true);
	        	
	        if (pref_modo.getValue().equals("0")) {
	        	pref_modo_distancia.setEnabled(false);
	        	pref_modo_tiempo.setEnabled(true);
	        } else if (pref_modo.getValue().equals("1")) {
	        	pref_modo_tiempo.setEnabled(false);
	        	pref_modo_distancia.setEnabled(true);
	        }
	    }
	    
	    // The export type is selectable only while export is on, which defaults to true.
	    if (sharedPreferences.getBoolean("exportar", true)) {
	    	exportar_tipo.setEnabled(true);
	    } else {
	    	exportar_tipo.setEnabled(false);
	    }
	    
	    // Clicking launches the Barra activity to choose the GPS update frequency.
	    pref_frec_GPS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				// Lanza barra selección frecuencia actualización
    	        Intent barra = new Intent(getApplicationContext(), Barra.class);
    	    	startActivity(barra);
				return true;
			}
		});
	}
	
	
	// Listener que escucha si se cambia alguna configuración (preferencia), para activar o desactivar las opciones dependientes en tiempo real
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Same enabling rules as in onCreate, applied again whatever key changed, so the screen
		// follows the stored values at once.
		if (!sharedPreferences.getBoolean("tts", false)) {
	    	pref_modo.setEnabled(false);
	    	pref_modo_tiempo.setEnabled(false);
	    	pref_modo_distancia.setEnabled(false);
	        	
	    	pref_datos.setEnabled(false);
	    } else {
	    	pref_modo.setEnabled(true);
	        pref_datos.setEnabled(true);
	        	
	        if (pref_modo.getValue().equals("0")) {
	        	pref_modo_distancia.setEnabled(false);
	        	pref_modo_tiempo.setEnabled(true);
	        } else if (pref_modo.getValue().equals("1")) {
	        	pref_modo_tiempo.setEnabled(false);
	        	pref_modo_distancia.setEnabled(true);
	        }
	    }
		
		if (sharedPreferences.getBoolean("exportar", true)) {
	    	exportar_tipo.setEnabled(true);
	    } else {
	    	exportar_tipo.setEnabled(false);
	    }
	}
	
	/**
	 * Called before the units checkbox value is saved; returning true lets it be stored. Every
	 * entry must end with a three-character suffix, " Km" or " mi", which is cut and replaced: "5
	 * Km" becomes "5 mi" when the new value is false.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference == unidades) {
    		if (newValue.equals(true)) {
    			CharSequence[] entries = pref_modo_distancia.getEntries();
    	 		CharSequence[] newEntries = entries;
    	         for (int i=0; i<entries.length; i++) {
    	         	String entrada = entries[i].subSequence(0, entries[i].length()-3).toString() + " Km";
    	         	newEntries[i] = entrada;
    	         }
    	         pref_modo_distancia.setEntries(newEntries);
    			 return true;
    		} else {
    			CharSequence[] entries = pref_modo_distancia.getEntries();
       	 		CharSequence[] newEntries = entries;
       	         for (int i=0; i<entries.length; i++) {
       	         	String entrada = entries[i].subSequence(0, entries[i].length()-3).toString() + " mi";
       	         	newEntries[i] = entrada;
       	         }
       	         pref_modo_distancia.setEntries(newEntries);
       			 return true;
    		}
    	}
		
        // Changes to other preferences are accepted as they are.
        return true;
    }

	
	 /**
	  * Confirmation dialog whose Yes button removes the whole history database file.
	  */
	 private void mostrar_dialogo_confirmacion_borrar_historial() {
		 AlertDialog dialogoBorrarHistorial = new AlertDialog.Builder(this).create();
		   
		 dialogoBorrarHistorial.setTitle(getResources().getString(R.string.dialogo_borrar_historial_titulo));
		 dialogoBorrarHistorial.setMessage(getResources().getString(R.string.dialogo_borrar_historial_mensaje));
		 dialogoBorrarHistorial.setCancelable(true);

		 dialogoBorrarHistorial .setButton(getResources().getString(R.string.botonSi), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton){
		       // The helper is opened only to learn the database file path. The file is deleted,
		       // then the open connection and the helper are closed.
		       dboh = new MySQLiteOpenHelper(getApplicationContext());
			   db = dboh.getReadableDatabase();
		       String path = db.getPath();
		       File file = new File(path);
		       try {
		           // File.delete reports failure through its return value; the catch handles only
		           // thrown exceptions.
		           file.delete();       
		       } catch (Exception e) { Log.e(TAG,"Excepcion al borrar historial: " + e.getMessage()); }
		       db.close();
		       dboh.close();
		       dialog.dismiss();
		     }
		 });
		 dialogoBorrarHistorial.setButton2(getResources().getString(R.string.botonNo), new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int whichButton){
			       dialog.dismiss();
			     }
		 });
		 dialogoBorrarHistorial.show();
	 }

	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate so no change callback reaches this finished
		// activity.
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
