// Stand-in for the old ad library's AdView, which can't be had: ads are not rebuilt. It is an
// empty view that the layout inflates; loadAd only keeps the request and loads nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest request;

	/**
	 * Passes attrs only to View; the ad library's AdView also reads its ad size and unit id from
	 * them.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public AdRequest getRequest() {
		return request;
	}
}
