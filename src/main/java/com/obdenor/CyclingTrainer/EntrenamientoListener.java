package com.obdenor.CyclingTrainer;

/**Interfaz que contiene el mensaje a enviar al servicio.
 */

public interface EntrenamientoListener{
	/**
	 * arg type depends on tipo: op_crono, Long, Boolean or null.
	 */
	public void mensajeAServicio(Enumerados.tipoMS tipo,Object arg);
}
