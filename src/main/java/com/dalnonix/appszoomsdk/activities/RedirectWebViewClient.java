package com.dalnonix.appszoomsdk.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnonix.appszoomsdk.ads.Logger;

class RedirectWebViewClient extends WebViewClient {
	final DalnonixInterstitialActivity activity;

	RedirectWebViewClient(DalnonixInterstitialActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap bitmap) {
		super.onPageStarted(view, url, bitmap);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		/*
		 * Workaround for the play store URI scheme if the market app is not
		 * installed. Play store web urls are first turned into "market://"
		 * urls. If it's a "market://" url, then we attempt to start this as an
		 * activity. If the activity start fails with an
		 * ActivityNotFoundException, then we replace the protocol of the url
		 * with the web one and run the intent again.
		 */
		Logger.log("URL: " + url, 1);
		if (url != null) {
			// Play Store web links are rewritten to market links so the store app opens them.
			if (url.startsWith("http://play.google.com/store/apps/"))
				url = url.replaceFirst("http://play.google.com/store/apps/",
						"market://");
			if (url.startsWith("https://play.google.com/store/apps/"))
				url = url.replaceFirst("https://play.google.com/store/apps/",
						"market://");
		}
		if (url != null && url.startsWith("market://")) {
			// A market link counts as a completed redirect, so the timeout must not close the ad
			// first.
			activity.timeoutTimer.cancel();
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				Context context = view.getContext();
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				// play store not installed, try to open via browser
				String oldPrefix = "market://";
				String newPrefix = "https://play.google.com/store/apps/";
				String newUrl = url.replaceFirst(oldPrefix, newPrefix);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(newUrl));
				view.getContext().startActivity(intent);
			}
			// The ad closes after either intent starts; returning true keeps the web view from
			// loading the link.
			activity.finishActivity();
			return true;
		}
		// Returning false lets the web view follow every other redirect itself.
		return false;
	}
}
