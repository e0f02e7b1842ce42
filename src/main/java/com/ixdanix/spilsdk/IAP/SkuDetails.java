package com.ixdanix.spilsdk.IAP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service gives them: its SKU, its price as shown to the user
 * and the price's currency code.
 */
public class SkuDetails {
    String mSku;
    String mPrice;
    String mPriceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
}
