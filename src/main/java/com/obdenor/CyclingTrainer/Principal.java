/*
 * Main menu screen. onCreate shows the layout, applies the default settings and makes this
 * activity the click listener of five buttons. onClick dispatches on the view id: four buttons
 * start the training tabs, the history, the route file picker or the settings, and Salir finishes
 * this screen.
 */
package com.obdenor.CyclingTrainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obdenor.CyclingTrainer.CargarFichero.SeleccionarFichero;

/**
 * Pantalla principal: aplica la configuración por defecto y lleva al entrenamiento, al
 * historial, a la carga de un fichero de ruta y a la configuración.
 */
public class Principal extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Runs on every creation, before any button is wired, so no screen started from here can
		// open first.
		Prefs.setDefaultValues(this);

		findViewById(R.id.btnInicio).setOnClickListener(this);
		findViewById(R.id.btnHistorial).setOnClickListener(this);
		findViewById(R.id.btnCargarFichero).setOnClickListener(this);
		findViewById(R.id.btnConfig).setOnClickListener(this);
		findViewById(R.id.btnSalir).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnInicio:
				startActivity(new Intent(this, Tabs.class));
				break;
			case R.id.btnHistorial:
				startActivity(new Intent(this, Historial.class));
				break;
			case R.id.btnCargarFichero:
				startActivity(new Intent(this, SeleccionarFichero.class));
				break;
			case R.id.btnConfig:
				startActivity(new Intent(this, Prefs.class));
				break;
			case R.id.btnSalir:
				finish();
				break;
		}
	}
}
