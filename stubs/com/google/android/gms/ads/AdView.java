// Plain stand-in for the ads service's banner view: Google's ads SDK is not served here.
// It shows an empty grey strip and keeps the request it was given as its tag; no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public void loadAd(AdRequest adRequest) {
		setTag(adRequest);
	}
}
