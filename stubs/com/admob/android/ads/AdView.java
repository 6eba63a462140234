// Stand-in for the AdMob banner (an ad service, not rebuilt here): a plain view that main.xml
// inflates; requestFreshAd only counts the requests on the banner's text.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
	int requests;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xff204060);
		setTextColor(0xffffffff);
	}

	public void requestFreshAd() {
		setText("Ad " + ++requests);
	}
}
