package com.obdenor.CyclingTrainer.CargarFichero;

/**
 * Un punto leído de un fichero de ruta: latitud, longitud y altitud, todas 0 si el fichero no las
 * trae.
 */
public class Oferta {
	private double latitud = 0;
	private double longitud = 0;
	private double altitud = 0;

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public double getAltitud() {
		return altitud;
	}

	public void setAltitud(double altitud) {
		this.altitud = altitud;
	}

	@Override
	public String toString() {
		return longitud + "," + latitud + "," + altitud;
	}
}
