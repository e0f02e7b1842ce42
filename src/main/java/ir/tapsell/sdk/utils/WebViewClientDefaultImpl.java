/*
 * Steers page loads in an activity's WebView. Ordinary links are loaded in the same view. Links
 * carrying a marker string are unpacked into an Intent started for a result. Any page whose URL
 * contains a finish marker closes the activity. Exceptions on these paths go to CrashReporter
 * rather than propagating.
 */
package ir.tapsell.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.log.Logger;

public class WebViewClientDefaultImpl extends WebViewClient implements NoProguard {
    /**
     * Request code for startActivityForResult, so the hosting activity can recognise the return
     * from an intent this client launched.
     */
    public static final int TO_BE_FINISHED_AFTER_RETURN_CODE = 29;

    private static final String FINISH_URL = "TapsellSuggestionIsDone";
    private static final String INTENT_COMMON_STRING = "itsintenthere";
    private static final String PACKAGE_NAME_KEY = "packagenametoopen";
    private static final String ACTION_TYPE_KEY = "actiontypetoopen";

    /**
     * Starts the intents built from links and is finished when the finish marker appears.
     */
    private Activity activity;


    public WebViewClientDefaultImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.logError("shouldOverrideUrlLoading: " + url);
        try {
            // Intent URLs are laid out as <data>actiontypetoopen<action>packagenametoopen<package>;
            // as links from a web page they may only open activities that take browsable links.
            if (url.contains(INTENT_COMMON_STRING)) {
                // Once the marker is removed, "DATAactiontypetoopenACTIONpackagenametoopenPKG"
                // yields package "PKG", action "ACTION" and data "DATA". If either key is missing,
                // a substring call throws and the catch reports it.
                url = url.replace(INTENT_COMMON_STRING, "");
                String packageName = url.substring(url.indexOf(PACKAGE_NAME_KEY) + PACKAGE_NAME_KEY.length());
                url = url.substring(0, url.indexOf(PACKAGE_NAME_KEY));
                String actionType = url.substring(url.indexOf(ACTION_TYPE_KEY) + ACTION_TYPE_KEY.length());
                String imageUrl = url.substring(0, url.indexOf(ACTION_TYPE_KEY));
                // An empty package, from a URL ending right after the package key, leaves the
                // intent implicit for the system to resolve. Otherwise the intent is limited to
                // that package.
                if (packageName == null || packageName.length() == 0) {
                    Intent intent = new Intent(actionType, Uri.parse(imageUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    activity.startActivityForResult(intent, TO_BE_FINISHED_AFTER_RETURN_CODE);

                } else {
                    Intent intent = new Intent(actionType);
                    intent.setData(Uri.parse(imageUrl));
                    intent.setPackage(packageName);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    activity.startActivityForResult(intent, TO_BE_FINISHED_AFTER_RETURN_CODE);
                }
            } else {
                // Loading here keeps every other navigation inside this WebView instead of handing
                // it to another app.
                view.loadUrl(url);
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        // Returning true tells the WebView this client handled the URL, including when an
        // exception was caught.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        try {
            // Checked as each page starts, so a redirect to a URL holding the marker closes the
            // activity before the page loads.
            if (url.contains(FINISH_URL)) {
                activity.finish();
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
