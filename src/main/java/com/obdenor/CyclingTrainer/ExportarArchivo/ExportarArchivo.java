/*
 * Common calls for writing a ride to a file: inicializa, then waypoints, finWaypoints, coordinates
 * and cierraFichero; estado tells whether output is usable.
 */
package com.obdenor.CyclingTrainer.ExportarArchivo;

public interface ExportarArchivo {
	
	public void inicializa();
	
	public void cierraFichero();
	
	public void escribeWaypoint(String fecha, String hora, String latitud, String longitud, String altitud);
	public void finWaypoints();
	public void escribeCoordenada(String latitud, String longitud, String altitud);
	
	public void borraFichero();
	
	public void setEstado(boolean estado);
	public boolean getEstado();

}
