/*
 * Receives messages from the service, each tagged with a tipoMA kind.
 */
package com.obdenor.CyclingTrainer;

public interface ServicioEntrenamientoListener {
	public void mensajeAActividad(Enumerados.tipoMA t, Object arg);
}
