/*
 * Stand-in for the Chartboost ad SDK's delegate: told when an ad of each kind is cached.
 */
package com.chartboost.sdk;

public abstract class ChartboostDelegate
{
    public void didCacheInterstitial(String location)
    {
    }

    public void didCacheRewardedVideo(String location)
    {
    }

    public void didCacheMoreApps(String location)
    {
    }
}
