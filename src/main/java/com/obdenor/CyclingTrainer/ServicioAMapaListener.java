/*
 * Callback contract delivering a message kind plus an untyped payload to implementers.
 */
package com.obdenor.CyclingTrainer;

public interface ServicioAMapaListener {
   public void mensajeAMapa(Enumerados.tipoMM tipo, Object dato);
}
