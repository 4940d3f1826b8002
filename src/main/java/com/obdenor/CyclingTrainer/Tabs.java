/*
 * Hosts two tabs in a full-screen window without a title bar: Info runs Entrenamiento and Mapa
 * runs Mapa. It also loads a banner ad. The route ID extra from the launching intent is forwarded
 * to the map tab when present. When the ID is -2, which the file browser sends for a chosen KML
 * file, the file path is forwarded as well. Both tab labels come from crearView.
 */
package com.obdenor.CyclingTrainer;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class Tabs extends TabActivity {
	private static final String TAG = "TABS";

	private TabHost mTabHost;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// sin notificaciones ni title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tabs);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		Intent intent = new Intent().setClass(this, Entrenamiento.class);

		final Tabs tabs = this;

		TabSpec tabInfo = mTabHost
				.newTabSpec("Info")
				.setIndicator(
						crearView(
								mTabHost.getContext(),
								this.getResources().getString(
										R.string.tab_info))).setContent(
						new TabContentFactory() {
							public View createTabContent(String tag) {
								return new TextView(tabs);
							}
						}).setContent(intent);
		mTabHost.addTab(tabInfo);

		intent = new Intent().setClass(this, Mapa.class);
		// ruta a seguir
		int idRuta = getIntent().getIntExtra(
				"com.obdenor.CyclingTrainer.HistorialPreciso.usar_ruta_ID", -1);

		// -1 is the default when no ID extra was passed, and then the map intent gets no route
		// extras. Other IDs are forwarded alone, while -2 also carries the path under the 'ruta'
		// key.
		if (idRuta != -1) {
			// la ID -2 indica ruta leida de un fichero
			if (idRuta == -2)
				intent
						.putExtra(
								"ruta",
								getIntent()
										.getStringExtra(
												"com.obdenor.CyclingTrainer.HistorialPreciso.rutaFichero"));
			// le paso la ID de la ruta, si la ruta viene de un fichero guardado
			// será -2

			intent.putExtra("com.obdenor.CyclingTrainer.Tabs.ID_ruta_seguir",
					idRuta);
		}

		View tabv = crearView(mTabHost.getContext(), this.getResources()
				.getString(R.string.tab_mapa));

		TabSpec tabMapa = mTabHost
				.newTabSpec("Mapa")
				.setIndicator(tabv)
				.setContent(
						new TabContentFactory() {
							public View createTabContent(String tag) {
								return new TextView(tabs);
							}
						}).setContent(intent);
		mTabHost.addTab(tabMapa);

		// Selecting tab 1 and then tab 0 makes the host start the map activity up front, while
		// Info is what the user sees first.
		mTabHost.setCurrentTab(1);
		mTabHost.setCurrentTab(0);

		AdView adview = (AdView) findViewById(R.id.adViewTabs);
		AdRequest re = new AdRequest();
		re.addTestDevice("BX902NN9ZG");
		re.addTestDevice("HT08WPY10997");
		re.addTestDevice("9797C7328AF87893E43F6C516B623F69"); // Samsung galaxy
		adview.loadAd(re);
	}

	/**
	 * Inflates the tabs_bg resource and styles its tabsText label in bold with a white 1.3-pixel
	 * shadow.
	 */
	private static View crearView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.drawable.tabs_bg,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		tv.setShadowLayer(1.3f, 0, 0, Color.WHITE);
		tv
				.setTypeface(Typeface.DEFAULT_BOLD);
		return view;
	}

}
