/*
 * Lets the user pick the GPS update interval on a seek bar. onCreate loads two resource arrays,
 * one of labels and one of values in milliseconds, and places the bar on the entry that matches
 * the stored "frec_GPS" int, with 20000 as the default. Moving the bar only changes the label.
 * Accept parses the selected value and commits it before finishing, while Cancel finishes without
 * writing anything.
 */
package com.obdenor.CyclingTrainer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Elección de la frecuencia de actualización del GPS con una barra. Aceptar guarda el valor
 * elegido, en milisegundos, como entero en la preferencia frec_GPS; Cancelar no guarda nada.
 */
public class Barra extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * nombres and valores are parallel arrays: bar position i shows nombres[i] and saves
	 * valores[i]. The bar's range comes from valores alone, so nombres must be at least as long.
	 */
	private String[] nombres;
	private String[] valores;
	private SeekBar barra;
	private TextView texto;
	private SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barra);
		sharedPreferences = Prefs.getSharedPreferences(this);
		nombres = getResources().getStringArray(R.array.frec_GPS);
		valores = getResources().getStringArray(R.array.frec_GPS_valores);

		texto = (TextView) findViewById(R.id.lseek);
		barra = (SeekBar) findViewById(R.id.seek_bar1);
		// Positions run from 0 to length - 1, so each one indexes both arrays; for example, five
		// values give a maximum of 4.
		barra.setMax(valores.length - 1);
		barra.setOnSeekBarChangeListener(this);
		// La barra empieza en el intervalo guardado
		String actual = String.valueOf(sharedPreferences.getInt("frec_GPS", 20000));
		// The comparison is on strings, so the stored int must be written exactly as in the array.
		// If no entry matches, setProgress is never called.
		for (int i = 0; i < valores.length; i++)
			if (valores[i].equals(actual)) barra.setProgress(i);
		// setProgress does not notify the listener when the progress is unchanged (for example
		// index 0), so the label is set here rather than left to onProgressChanged.
		texto.setText(nombres[barra.getProgress()]);

		((Button) findViewById(R.id.boton_seekbar_aceptar)).setOnClickListener(this);
		((Button) findViewById(R.id.boton_seekbar_cancelar)).setOnClickListener(this);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		texto.setText(nombres[progress]);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.boton_seekbar_aceptar:
				// commit writes synchronously, so the new value is stored before finish closes the
				// screen.
				sharedPreferences.edit()
						.putInt("frec_GPS", Integer.parseInt(valores[barra.getProgress()]))
						.commit();
				finish();
				break;
			case R.id.boton_seekbar_cancelar:
				finish();
				break;
		}
	}
}
