/*
 * Host-side entry that launches the main menu under Robolectric's native graphics mode, so that
 * drawing the window produces real pixels. The visible texts are printed to standard output before
 * the window is measured, laid out and drawn at a fixed 480×800, and then written out as a PNG.
 */
package com.obdenor.CyclingTrainer.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdenor.CyclingTrainer.Principal;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: launches Principal under Robolectric, prints the texts of its
 * main screen and saves a picture of it as target/principal.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		// visible() attaches the window, which isShown and drawing need.
		Principal principal = Robolectric.buildActivity(Principal.class).setup().visible().get();
		View raiz = principal.getWindow().getDecorView();
		imprimirTextos(raiz);
		raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Measuring and laying out at exactly 480×800 makes the drawn view fill the bitmap of the
		// same size.
		raiz.layout(0, 0, 480, 800);
		Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		// A path relative to the working directory. The target folder must already exist, or
		// FileOutputStream throws.
		File png = new File("target/principal.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Imagen: " + png.getAbsolutePath());
	}

	private static void imprimirTextos(View v) {
		// isShown is false for a view that is hidden or sits inside a hidden parent, so only texts
		// a user could see are printed.
		if (v instanceof TextView && v.isShown()) System.out.println(((TextView) v).getText());
		// Depth-first, so the texts come out in view-tree order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				imprimirTextos(((ViewGroup) v).getChildAt(i));
	}
}
