/*
 * Horizontal row view that shows an IconifiedText's icon followed by its name as 20sp text. Both
 * values are copied once, at construction. Later changes go through setText and setIcon and are
 * not written back to the IconifiedText.
 */
package com.obdenor.CyclingTrainer.CargarFichero;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconifiedTextView extends LinearLayout {

	private TextView texto;
	private ImageView icono;

	public IconifiedTextView(Context context, IconifiedText aIconifiedText) {
		super(context);
		this.setOrientation(HORIZONTAL);
		// Five pixels of top and bottom padding separate list rows.
		this.setPadding(0,5,0,5);

		icono = new ImageView(context);
		icono.setImageDrawable(aIconifiedText.getIcono());
		// left, top, right, bottom
		icono.setPadding(0, 2, 5, 0);
		this.addView(icono, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		texto = new TextView(context);
		texto.setText(aIconifiedText.getTexto());
		texto.setTextSize(20);
		texto.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.addView(texto, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void  setText(String words) {
		this.texto.setText(words);
	}
	
	public String getText() {
		// Returns the label currently shown, which may differ from the IconifiedText's name after
		// setText.
		return this.texto.getText().toString();
	}
	
	public void  setIcon(Drawable bullet) {
		this.icono.setImageDrawable(bullet);
	}
}
