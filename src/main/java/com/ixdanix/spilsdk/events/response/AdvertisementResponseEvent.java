/*
 * Reads the provider settings out of an advertisement response's data. Each getter looks up one
 * provider object and returns null if it is absent or not a JSON object. Otherwise it builds a
 * value object from its fields, and DFP and Fyber also get their customTargeting map.
 */
package com.ixdanix.spilsdk.events.response;

import com.ixdanix.spilsdk.events.response.providerObjects.ChartBoostObject;
import com.ixdanix.spilsdk.events.response.providerObjects.DFPObject;
import com.ixdanix.spilsdk.events.response.providerObjects.FyberObject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sets up ("init") or asks for ("show") ads; data holds one object per provider: dfp, fyber and
 * chartboost.
 */
public class AdvertisementResponseEvent extends ResponseEvent {

    public DFPObject getDfpObject() {
        // optJSONObject gives null both for a missing "dfp" key and for one whose value is not an
        // object.
        JSONObject dfp = data.optJSONObject("dfp");
        if (dfp == null) {
            return null;
        }
        // Using null as the fallback means a missing adUnitId or adType reaches DFPObject as null,
        // not as an empty string.
        return new DFPObject(dfp.optString("adUnitId", null), dfp.optString("adType", null), targeting(dfp));
    }

    public FyberObject getFyberObject() {
        JSONObject fyber = data.optJSONObject("fyber");
        if (fyber == null) {
            return null;
        }
        return new FyberObject(fyber.optString("appId", null), fyber.optString("token", null), fyber.optString("adType", null), targeting(fyber));
    }

    public ChartBoostObject getChartBoostObject() {
        JSONObject chartBoost = data.optJSONObject("chartboost");
        if (chartBoost == null) {
            return null;
        }
        // parentalGate defaults to false when absent; ChartBoost gets no targeting map.
        return new ChartBoostObject(chartBoost.optString("appId", null), chartBoost.optString("appSignature", null),
                chartBoost.optString("adType", null), chartBoost.optBoolean("parentalGate", false));
    }

    /**
     * Values pass through optString, so {"level": 5} gives "level" → "5". A missing
     * customTargeting object gives null, not an empty map, which DFPUtil treats as no targeting.
     */
    private static Map<String, String> targeting(JSONObject provider) {
        JSONObject customTargeting = provider.optJSONObject("customTargeting");
        if (customTargeting == null) {
            return null;
        }
        Map<String, String> targeting = new HashMap<String, String>();
        Iterator<String> keys = customTargeting.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            targeting.put(key, customTargeting.optString(key));
        }
        return targeting;
    }
}
