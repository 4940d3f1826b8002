package com.obdenor.CyclingTrainer.utilidades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Diálogos comunes de la aplicación.
 */
public class Dialogos {

	/**
	 * Diálogo de confirmación con dos botones. El listener recibe BUTTON_POSITIVE para el botón
	 * de sí y BUTTON_NEGATIVE para el de no. El diálogo se devuelve sin mostrar.
	 */
	public static AlertDialog dialogoConfirmacion(Context context, int titulo, int mensaje,
			int botonSi, int botonNo, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context)
				.setTitle(titulo)
				.setMessage(mensaje)
				.setPositiveButton(botonSi, listener)
				.setNegativeButton(botonNo, listener)
				.create();
	}
}
