/*
 * Downloads the creative when the shared image loader is not used. doInBackground opens the URL
 * and decodes the stream into a bitmap off the main thread. onPostExecute then runs on the main
 * thread and cancels the timeout. It either shows the image with the slide animation and a show
 * event, or closes the activity.
 */
package com.dalnonix.appszoomsdk.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.EventTracker;
import com.dalnonix.appszoomsdk.ads.Logger;

import java.io.InputStream;
import java.net.URL;

class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
	ImageView imageView;
	final DalnonixInterstitialActivity activity;

	public ImageDownloadTask(DalnonixInterstitialActivity activity,
			ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

	protected Bitmap downloadBitmap(String... params) {
		String url = params[0];
		Bitmap b = null;
		try {
			try (InputStream in = new URL(url).openStream()) {
				b = BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return b;
	}

	protected void showBitmap(Bitmap result) {
		activity.timeoutTimer.cancel();
		if (result != null) {
			imageView.setImageBitmap(result);
			// Mostramos la pantalla completa
			activity.creativeContainer.startAnimation(activity.slideAnimation);
			// Send ad shown event
			new EventTracker(activity).sendEventWithTag(
					activity.getResources().getString(R.string.DALNONIX_AD_SHOW),
					activity.getPackageName(), activity.adTag, activity.adData);
			// Cleared last, after the image is set and the show event sent; from here the close
			// paths respond.
			activity.creativeLoading = false;
		} else {
			Logger.log("Error: Creativity error from AsyncTask.", 3);
			activity.finishActivity();
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		showBitmap(result);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return downloadBitmap(params);
	}
}
