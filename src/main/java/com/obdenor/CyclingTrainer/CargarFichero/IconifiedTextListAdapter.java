package com.obdenor.CyclingTrainer.CargarFichero;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador de la lista de ficheros: cada fila es un IconifiedTextView con el icono y el nombre
 * de su IconifiedText.
 */
public class IconifiedTextListAdapter extends BaseAdapter {

	private Context contexto;
	private List<IconifiedText> elementos = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context) {
		contexto = context;
	}

	public void addItem(IconifiedText it) {
		elementos.add(it);
	}

	public int getCount() {
		return elementos.size();
	}

	public Object getItem(int position) {
		return elementos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reutiliza la fila que llega en convertView cambiando su texto y su icono.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		IconifiedText it = elementos.get(position);
		if (convertView == null)
			return new IconifiedTextView(contexto, it);
		IconifiedTextView fila = (IconifiedTextView) convertView;
		fila.setText(it.getTexto());
		fila.setIcon(it.getIcono());
		return fila;
	}
}
