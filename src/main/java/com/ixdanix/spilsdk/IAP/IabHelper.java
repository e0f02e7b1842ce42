/*
 * startSetup binds the billing service and asks whether in-app items are supported; only a zero
 * response sets mSetupDone, which the query thread later checks. queryInventoryAsync claims
 * mAsyncInProgress under the helper's lock, fetches details for the given in-app SKUs on a new
 * thread into an Inventory, clears the flag and posts the result to the main looper.
 */
package com.ixdanix.spilsdk.IAP;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up in-app products through the billing service: set it up once, then query products' details
 * in the background. It makes no purchases.
 */
public class IabHelper {

    /**
     * Zero is the service's success code and the value IabResult.isSuccess compares with; the
     * negative codes are the helper's own.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_BILLING_UNAVAILABLE = -1009;
    public static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    final Context mContext;
    /** The app's public key, which would verify purchases' signatures. */
    final String mSignatureBase64;
    InAppBillingService mService;
    /**
     * Set only by startSetup. A query made before a successful setup reports
     * IABHELPER_BILLING_UNAVAILABLE with an empty inventory.
     */
    boolean mSetupDone = false;
    /**
     * Read and written only under the lock on this helper; it is true from the start of a query
     * until its worker thread finishes.
     */
    boolean mAsyncInProgress = false;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        LoggingUtil.v("Called IabHelper.startSetup(OnIabSetupFinishedListener listener)");
        mService = InAppBillingService.bind(mContext);
        IabResult result;
        // A null service leaves mSetupDone as it was, which is false on a fresh helper.
        if (mService == null) {
            result = new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        } else {
            int response = mService.isBillingSupported(mContext.getPackageName(), ITEM_TYPE_INAPP);
            // For example, a response of 3 leaves mSetupDone false, and the listener gets code 3
            // with the error message.
            mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
            result = mSetupDone ? new IabResult(response, "Setup successful.")
                    : new IabResult(response, "Error checking for billing support.");
        }
        // The listener runs on the calling thread before startSetup returns.
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Looks the given products up on a background thread and reports on the main thread. Only one
     * query runs at a time.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        LoggingUtil.v("Called IabHelper.queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus, QueryInventoryFinishedListener listener)");
        // The check and the set happen under one lock, so of two concurrent callers only one
        // starts a query.
        synchronized (this) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (refresh inventory) because another async operation is in progress.");
            }
            mAsyncInProgress = true;
        }
        // Bound to the main looper whatever thread calls this, so the listener always runs on the
        // main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                if (!mSetupDone) {
                    result = new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing is not set up.");
                } else if (querySkuDetails && moreItemSkus != null) {
                    try {
                        for (String json : mService.getSkuDetails(mContext.getPackageName(), ITEM_TYPE_INAPP, new ArrayList<String>(moreItemSkus))) {
                            inventory.addSkuDetails(new SkuDetails(json));
                        }
                    } catch (Exception e) {
                        // Any failure, including a detail string that is not valid JSON, becomes
                        // IABHELPER_BAD_RESPONSE; details added before it stay in the inventory.
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e.getMessage());
                    }
                }
                synchronized (IabHelper.this) {
                    // Cleared before posting, so the listener may start a new query from its
                    // callback without getting the in-progress exception.
                    mAsyncInProgress = false;
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                handler.post(new Runnable() {
                    public void run() {
                        // The listener must be non-null; it is not checked here.
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }
}
