/*
 * A Robolectric test of the main menu. After Principal starts on a fresh run, "peso" is stored as
 * "70". Each of its four buttons starts the expected screen, and that screen can be built from the
 * started intent. The Salir button finishes the activity.
 */
package com.obdenor.CyclingTrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obdenor.CyclingTrainer.CargarFichero.SeleccionarFichero;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	@Test
	public void cadaBotonAbreSuPantallaYSalirCierra() throws Exception {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		assertEquals("70", Prefs.getSharedPreferences(principal).getString("peso", null));

		// The two arrays are parallel: button i must start the screen at pantallas[i].
		int[] botones = {R.id.btnInicio, R.id.btnHistorial, R.id.btnCargarFichero, R.id.btnConfig};
		Class<?>[] pantallas = {Tabs.class, Historial.class, SeleccionarFichero.class, Prefs.class};
		for (int i = 0; i < botones.length; i++) {
			principal.findViewById(botones[i]).performClick();
			Intent intent = shadowOf(principal).getNextStartedActivity();
			assertEquals(pantallas[i].getName(), intent.getComponent().getClassName());
			Activity pantalla = Robolectric.buildActivity(
					pantallas[i].asSubclass(Activity.class), intent).setup().get();
			// A non-null decor view shows the screen got through setup and has a window.
			assertNotNull(pantalla.getWindow().getDecorView());
		}

		principal.findViewById(R.id.btnSalir).performClick();
		assertTrue(principal.isFinishing());
	}
}
