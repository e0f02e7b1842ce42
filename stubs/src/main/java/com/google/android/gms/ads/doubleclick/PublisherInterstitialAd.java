/*
 * Stand-in for Google Mobile Ads' PublisherInterstitialAd (DFP; an ad service, not rebuilt here):
 * an ad with an ad unit loads at once and is used up when shown. Each call logs a line under the
 * tag "DFP".
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

public class PublisherInterstitialAd
{
    private String adUnitId;
    private boolean loaded;

    public PublisherInterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String id)
    {
        adUnitId = id;
    }

    public void loadAd(PublisherAdRequest request)
    {
        Log.i("DFP", "loadAd(" + adUnitId + ", " + request.customTargeting + ")");
        loaded = adUnitId != null;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        Log.i("DFP", "show(" + adUnitId + ")");
        loaded = false;
    }
}
