/*
 * Holds one row of the file browser list: a display name, an icon, the directory prefix the entry
 * lives in, and flags that mark it as a folder, as the '..' back entry, or as a row that may open
 * a context menu. The list screen builds these entries and reads them back on a tap to decide
 * whether to descend, go up or load a file. IconifiedTextView can draw one of these rows. Ordering
 * compares display names only, using plain String order, so uppercase names sort before lowercase
 * ones.
 */
package com.obdenor.CyclingTrainer.CargarFichero;

import android.graphics.drawable.Drawable;

public class IconifiedText implements Comparable<IconifiedText> {
	private String nombreArchivo = "";
	private Drawable miIcono;
	private boolean seleccionable = true;
	private boolean carpeta = false;
	private boolean volverAtras = false;
	/**
	 * Directory prefix without the name. Callers append getTexto() to it to build the full path,
	 * e.g. 'sdcard/maps/' + 'ride.kml'.
	 */
	private String rutaCompleta = "";

	/**
	 * Plain file entry: the folder and back flags keep their false defaults.
	 */
	public IconifiedText(String nombreArchivo, Drawable icono, String ruta) {
		this.miIcono = icono;
		this.nombreArchivo = nombreArchivo;
		rutaCompleta = ruta;
	}

	public IconifiedText(String nombreArchivo, Drawable icono, String ruta,
			boolean carpeta, boolean volver) {
		this.miIcono = icono;
		this.nombreArchivo = nombreArchivo;
		this.carpeta = carpeta;
		this.volverAtras = volver;
		rutaCompleta = ruta;
	}

	/**
	 * @return the rutaCompleta
	 */
	public String getRutaCompleta() {
		return rutaCompleta;
	}

	/**
	 * @param rutaCompleta
	 *            the rutaCompleta to set
	 */
	public void setRutaCompleta(String rutaCompleta) {
		this.rutaCompleta = rutaCompleta;
	}

	/**
	 * @return the volverAtras
	 */
	public boolean isVolverAtras() {
		return volverAtras;
	}

	/**
	 * @param volverAtras
	 *            the volverAtras to set
	 */
	public void setVolverAtras(boolean volverAtras) {
		this.volverAtras = volverAtras;
	}

	/**
	 * @return the carpeta
	 */
	public boolean isCarpeta() {
		return carpeta;
	}

	/**
	 * @param esCarpeta
	 *            the carpeta to set
	 */
	public void setCarpeta(boolean esCarpeta) {
		this.carpeta = esCarpeta;
	}

	/**
	 * @return the seleccionable
	 */
	public boolean isSeleccionable() {
		return seleccionable;
	}

	/**
	 * @param seleccionable
	 *            the seleccionable to set
	 */
	public void setSeleccionable(boolean seleccionable) {
		this.seleccionable = seleccionable;
	}

	public String getTexto() {
		return nombreArchivo;
	}

	public void setTexto(String texto) {
		this.nombreArchivo = texto;
	}

	public void setIcono(Drawable icono) {
		this.miIcono = icono;
	}

	public Drawable getIcono() {
		return miIcono;
	}

	/**
	 * A null name here throws IllegalArgumentException. A null name in other reaches
	 * String.compareTo and throws NullPointerException instead.
	 */
	public int compareTo(IconifiedText other) {
		if (this.nombreArchivo == null) {
			throw new IllegalArgumentException();
		}
		return this.nombreArchivo.compareTo(other.getTexto());
	}
}
