/*
 * Draws a line chart of float values as a custom View, with grid rows for the vertical labels,
 * ticks for the horizontal labels, a bold title and a cyan polyline. onDraw first asks getMax and
 * getMin for the value range. It lays out labels and axes inside fixed margins, then scales each
 * value between min and max to the plot height. When there are more values than pixel columns, it
 * samples one value per pixel.
 */
package com.obdenor.CyclingTrainer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;

/**
 * Clase Grafica
 * Representación de una gráfica de valores (float)
 *  
 * */
public class Grafica extends View {
	
	/**
	 * The caller's list is stored by reference, so changes made to it later appear on the next
	 * redraw.
	 */
	private ArrayList<Float> valores;
	public static boolean LINE = true;
	private Paint pintura;
	private String[] etiqHoriz;
	private String[] etiqVert;
	private String titulo;
	
	/**
	 * Null arguments become an empty list, empty title or empty label arrays, so onDraw needs no
	 * null checks.
	 */
	public Grafica(Context context, ArrayList<Float> v, String titulo, String[] etH, String[] etV) {
		super(context);
		if (v == null) {
			valores = new ArrayList<Float>();
		} else {
			valores = v;
		}
		if(titulo == null){
			this.titulo = "";
		} else {
			this.titulo = titulo;
		}
		if (etH == null) {
			this.etiqHoriz = new String[]{};
		} else {
			etiqHoriz = etH;
		}
		if (etV == null) {
			etiqVert = new String[]{};
		} else {
			etiqVert = etV;
		}
		pintura = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float borde = 20;
		// The left margin is doubled to leave room for the vertical labels drawn at x = 0.
		float hBorde = 2 * borde;
		float width = getWidth() - 2;
		float height = getHeight();
		float max = getMax();
		float min = getMin();
		float diff = max - min;
		float graphheight = height - (2 * borde);
		float graphwidth = width - (2 * borde);
	 	
		pintura.setTextAlign(Align.LEFT);
		int vers = etiqVert.length-1;
		// Labels run top-down: with 5 labels and graphheight 400, rows fall at y = 20, 120, 220,
		// 320, and the fifth goes on the baseline at 420.
		for (int i = 0; i < etiqVert.length-1; i++) {
			pintura.setColor(Color.DKGRAY);
			float y = ((graphheight / vers) * i) +  borde;
			canvas.drawLine(hBorde, y, width, y, pintura);
			pintura.setColor(Color.WHITE);
			canvas.drawText(etiqVert[i], 0 , y, pintura);
		}
		
		pintura.setColor(Color.WHITE);
		canvas.drawLine(hBorde-3, graphheight+borde, width, graphheight+borde, pintura);
		// The last label goes on the baseline, below the grid rows above.
		if (etiqVert.length > 0) canvas.drawText(etiqVert[etiqVert.length-1], 0, graphheight+borde, pintura);

		
		int hors = etiqHoriz.length-1;
		pintura.setColor(Color.WHITE);
		canvas.drawLine(hBorde, height-borde+3, hBorde, borde, pintura);
		for(int j=0; j < etiqHoriz.length; j++){
			pintura.setColor(Color.WHITE);
			// With 3 labels and graphwidth 200, the ticks fall at x = 40, 140, 240.
			float x = ((graphwidth / hors) * j) + hBorde;
			if(j != 0){
				canvas.drawLine(x, height-borde+3, x, height-borde, pintura);
			}
			pintura.setTextAlign(Align.CENTER);
			// The last label is right-aligned so its text ends at the tick instead of running past
			// the right edge.
			if(j==etiqHoriz.length-1){
			    pintura.setTextAlign(Align.RIGHT);
			}
			if(j==0){
				pintura.setTextAlign(Align.CENTER);
			}
			canvas.drawText(etiqHoriz[j], x, height-4, pintura);
		}
		
		pintura.setTextAlign(Align.CENTER);
		pintura.setTypeface(Typeface.DEFAULT_BOLD);
		canvas.drawText(titulo, (graphwidth / 2) + hBorde, borde-4, pintura);
		pintura.setTypeface(Typeface.DEFAULT);

		// Skipped when every value is equal, because diff would be zero; an empty list passes this
		// test but its loops draw nothing.
		if (max != min) {
			
			pintura.setColor(Color.CYAN);
			float empieza = 0;
			float cuantos = valores.size();
			// Each value gets a slot incX wide and sits at the slot centre; 4 values over 200 px
			// give x = 50*i + 41 + 25.
			float incX = graphwidth / (cuantos);
			float mitadX = incX/2;
			
			// Si hay más datos que píxeles se muestrea un dato por píxel
			if(cuantos > graphwidth){
				for (int i = 0; i < graphwidth; i++) {
					// With 1000 values over 500 px, pixel i reads index round(2*i).
					float val = valores.get(Math.round(cuantos * i / graphwidth)) - min;
					// The minimum maps to the baseline (h = 0) and the maximum to the top (h =
					// graphheight).
					float rat = val / diff;
					float h = graphheight * rat;
					if (i > 0) {
						canvas.drawLine(i-1 + (hBorde+1), 
								(borde - empieza) + graphheight, 
								i + (hBorde+1), 
								(borde - h) + graphheight, 
								pintura);
					}
					// Holds this point's height so the next segment starts where this one ended.
					empieza = h;
				}
			} else {
				for (int i = 0; i < valores.size(); i++) {
					float val = valores.get(i) - min;
					float rat = val / diff;
					float h = graphheight * rat;
					if (i > 0) {
						canvas.drawLine(((i-1) * incX) + (hBorde+1) + mitadX, 
								(borde - empieza) + graphheight, 
								(i * incX) + (hBorde+1) + mitadX, 
								(borde - h) + graphheight, 
								pintura);
					}
					empieza = h;
				}
			}
		} 
	}

	private float getMax() {
		// Starts at -Float.MAX_VALUE so any value replaces it; an empty list returns this
		// sentinel.
		float largest = -Float.MAX_VALUE;
		for (int i = 0; i < valores.size(); i++)
			if (valores.get(i) > largest)
				largest = valores.get(i);
		return largest;
	}

	private float getMin() {
		float smallest = Float.MAX_VALUE;
		for (int i = 0; i < valores.size(); i++)
			if (valores.get(i) < smallest)
				smallest = valores.get(i);
		return smallest;
	}
}
