// Stand-in for the ad service's banner view: the ad service is not rebuilt. It inflates from
// XML, takes a request and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest m_LastRequest = null;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		m_LastRequest = request;
	}
}
