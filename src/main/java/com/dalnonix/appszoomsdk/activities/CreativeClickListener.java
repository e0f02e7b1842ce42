/*
 * Handles a tap on the creative image, and does nothing while the creative is still loading. For
 * any action other than 2 it shows the loader, dims the creative and follows click_url: market
 * links go straight to the system, and other URLs load in the hidden redirect WebView. Action 2
 * launches the installed app named by pkg, then closes the ad.
 */
package com.dalnonix.appszoomsdk.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.dalnonix.appszoomsdk.ads.Logger;

import org.json.JSONException;

class CreativeClickListener implements View.OnClickListener {
	final DalnonixInterstitialActivity activity;

	CreativeClickListener(DalnonixInterstitialActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (!activity.creativeLoading) {
			if (activity.action != 2) {
				// Setting the flag here blocks further taps, both close buttons, swipe dismissal
				// and the back key while the click is followed.
				activity.creativeLoading = true;
				// Mostramos el loader
				activity.timeoutTimer.start();
				activity.loaderOverlay.setVisibility(View.VISIBLE);
				activity.loaderOverlay.bringToFront();
				activity.creativeContainer.startAnimation(activity.dimAnimation);
				try {
					String clickUrl = activity.adData.getString("click_url");
					if (clickUrl.startsWith("market://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(clickUrl));
						activity.startActivity(intent);
					} else {
						// RedirectWebViewClient turns store web links into market links, hands
						// those to the system and finishes the activity. Until then the loader and
						// timer stay active.
						activity.redirectWebView.loadUrl(clickUrl);
					}
				} catch (JSONException e) {
					activity.creativeImage.bringToFront();
					Logger.logException(e);
					Logger.log("Error: JSON error", 3);
					activity.finishActivity();
				} catch (ActivityNotFoundException e) {
					// No app on the device opens market links, so the ad closes.
					Logger.logException(e);
					activity.finishActivity();
				}
			} else {
				// Intentamos abrir la app
				try {
					// Whether or not the app starts, or pkg is missing, the activity finishes
					// after this block.
					Intent appIntent = null;
					// obtenemos un Intent para esa app
					final PackageManager pm = activity.getPackageManager();
					appIntent = pm.getLaunchIntentForPackage(activity.adData
							.getString("pkg"));
					if (appIntent != null) {
						try {
							// si existe la app lanzamos el Intent
							appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(appIntent);
						} catch (ActivityNotFoundException e) {
							Logger.log(
									"Cannot launch app "
											+ activity.adData
													.getString("pkg"),
									1);
						}
					}
				} catch (JSONException e) {
					Logger.log(
							"Cannot launch app", 1);
				}
				activity.finishActivity();
			}
		}
	}
}
