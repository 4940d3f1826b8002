/*
 * Declares the enums that tag messages between activity and service, and chronometer start and
 * stop operations.
 */
package com.obdenor.CyclingTrainer;

public class Enumerados {
	
	public enum tipoMM {COORD}; 
	public enum op_crono {START,STOP}; 
	public enum tipoMS{CRONOMETRO,BASE,FICHERO_GUARDAR,TTS_INSTALADO,ID_RUTA,GUARDA_RUTA};
	public enum tipoMA	{TIEMPO,VELOCIDAD,DISTANCIA,ENERGIA,ERROR_TTS,FICHERO_COMPLETADO,ID_RUTA};
}
