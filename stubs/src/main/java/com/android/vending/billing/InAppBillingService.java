/*
 * Stand-in for Google Play's in-app billing service (a billing service, not rebuilt here). It knows
 * each product's price from the system properties "billing.price.<sku>" (e.g. "€1,99") and
 * "billing.currency.<sku>" (e.g. "EUR"); a product with no price is unknown to it. It sells
 * nothing: no purchase is ever paid.
 */
package com.android.vending.billing;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService
{
    public static final int RESULT_OK = 0;

    public static InAppBillingService bind(Context context)
    {
        return new InAppBillingService();
    }

    public int isBillingSupported(String packageName, String itemType)
    {
        return RESULT_OK;
    }

    /** The details, as JSON, of each of the products that has a price. */
    public List<String> getSkuDetails(String packageName, String itemType, List<String> skus) throws JSONException
    {
        List<String> details = new ArrayList<>();
        for (String sku : skus)
        {
            String price = System.getProperty("billing.price." + sku);
            if (price == null)
                continue;
            details.add(new JSONObject().put("productId", sku).put("type", itemType).put("price", price)
                    .put("price_currency_code", System.getProperty("billing.currency." + sku, "")).toString());
        }
        return details;
    }
}
