/*
 * Collects the SKU details a query adds, in arrival order, and hands out copies, so callers cannot
 * change the stored list.
 */
package com.ixdanix.spilsdk.IAP;

import java.util.ArrayList;
import java.util.List;

/**
 * The products a query found.
 */
public class Inventory {
    List<SkuDetails> mSkus = new ArrayList<SkuDetails>();

    void addSkuDetails(SkuDetails details) {
        mSkus.add(details);
    }

    public List<SkuDetails> getAllProducts() {
        return new ArrayList<SkuDetails>(mSkus);
    }
}
