// Stand-in for the Google AdMob SDK AdView: a layout-usable View that measures 0x0 and shows no ad; loadAd only logs the request (tag "AdView").
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) { super(context); }

	public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { setMeasuredDimension(0, 0); }

	public void loadAd(AdRequest request) { Log.i("AdView", "loadAd test devices " + request.testDevices); }
}
