/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest (DFP): an ad request with custom targeting.
 */
package com.google.android.gms.ads.doubleclick;

import java.util.HashMap;
import java.util.Map;

public class PublisherAdRequest
{
    final Map<String, String> customTargeting;

    PublisherAdRequest(Map<String, String> customTargeting)
    {
        this.customTargeting = customTargeting;
    }

    public static class Builder
    {
        private final Map<String, String> customTargeting = new HashMap<>();

        public Builder addCustomTargeting(String key, String value)
        {
            customTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build()
        {
            return new PublisherAdRequest(customTargeting);
        }
    }
}
