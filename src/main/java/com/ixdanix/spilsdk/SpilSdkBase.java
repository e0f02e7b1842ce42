/*
 * Abstract base of the SDK singleton. It adds device fields to analytics events and sends them
 * through sender jobs, and holds events while no device uid exists. It also turns resume and pause
 * calls into sessionStart and sessionStop events plus a heartbeat every 60 seconds. trackEvent is
 * the hub: every reporting method here builds an Event and passes it there, where a sender job is
 * scheduled and a 10-second fallback requeues the event if no response comes. Responses reach the
 * subclass through processResponseEvent. onCreate has to run before purchase tracking, because it
 * loads the billing key and helper that trackSpecialEvent waits on.
 */
package com.ixdanix.spilsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.github.airk.trigger.Trigger;
import com.ixdanix.spilsdk.IAP.IabHelper;
import com.ixdanix.spilsdk.IAP.IabResult;
import com.ixdanix.spilsdk.IAP.Inventory;
import com.ixdanix.spilsdk.IAP.SkuDetails;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.HeartbeatEvent;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.pushnotifications.NotificationManager;
import com.ixdanix.spilsdk.sender.DataSenderJob;
import com.ixdanix.spilsdk.social.SpilSocialActivity;
import com.ixdanix.spilsdk.utils.gcm.GCMUtils;
import com.ixdanix.spilsdk.utils.gcm.RegisterDevice;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.session.DeviceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public abstract class SpilSdkBase {
    private final String TAG = "SpilSDK";
    /**
     * One SDK instance per process. getInstance ignores its argument once an instance exists,
     * until resetContext clears it, except that an Activity replaces an instance made for another
     * context.
     */
    private static SpilSdk mInstance = null;
    /**
     * Static, so it is shared by every instance: each constructor overwrites it,
     * getInstance(Activity) tests it and resetContext clears it.
     */
    private static Context context;
    /**
     * Job scheduler that every sender job is added to; the fallback also uses it to cancel a job
     * by event id.
     */
    private Trigger trigger;

    /**
     * Main-looper handler that runs the heartbeat; runnable keeps the current heartbeat so
     * stopHeartbeatSession can remove it.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Caller listeners kept per response under random UUID keys; insertion order lets the oldest
     * entries be evicted first.
     */
    public LinkedHashMap<String, EventActionListener> actionListenerList = new LinkedHashMap<String, EventActionListener>();
    /**
     * Gets the "queued" response from the fallback in addition to the per-event listener.
     */
    public EventActionListener globalEventActionListener;

    /**
     * Static: true from reportActivityStart until reportActivityStop.
     */
    private static boolean isAppRunning;

    public SpilSdkBase(Context context) {
        LoggingUtil.v("Called SpilSdkBase.Constructor(Context context)");

        // A session is opened as soon as the instance is built, before any lifecycle call.
        DeviceUtil.startSession(context);

        this.context = context;

        handler = new Handler(Looper.getMainLooper());
        trigger = Trigger.getInstance(context);
    }

    public static SpilSdk getInstance(Activity activity) {
        // The SDK needs its Activity: one made for the application context (a push or a crash
        // report before any Activity) gives way.
        if (mInstance == null || !(context instanceof Activity)) {
            mInstance = new SpilSdk(activity);
        }
        return mInstance;
    }

    /**
     * Unlike the Activity overload, this one never replaces an existing instance, whatever context
     * it was made with.
     */
    public static SpilSdk getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SpilSdk(context);
        }
        return mInstance;
    }

    /**
     * The next getInstance call builds a new SDK, whose constructor sets context again.
     */
    public static void resetContext() {
        LoggingUtil.v("Called SpilSdkBase.resetContext()");
        mInstance = null;
        context = null;
    }

    public void setOnEventReceived(EventActionListener evl) {
        LoggingUtil.v("Called SpilSdkBase.setOnEventReceived(EventActionListener evl)");
        globalEventActionListener = evl;
    }

    /**
     * Same as the two-argument form with no per-event listener.
     */
    public void trackEvent(Event event) {
        LoggingUtil.v("Called SpilSdkBase.trackEvent(final Event event)");

        trackEvent(event, null);
    }

    /**
     * Each entry is {Event, listener or null}, added while the uid is still null.
     */
    private List<Object[]> queuedEvents = new ArrayList<Object[]>();

    /**
     * Replays held events in arrival order. The list is emptied first, so an event that trackEvent
     * holds again (the uid still null) stays held.
     */
    public void processQueuedEvents() {
        LoggingUtil.v("Called SpilSdkBase.processQueuedEvents()");

        // A copy is iterated because trackEvent appends to queuedEvents when the uid is still
        // missing; looping over the live list would then fail with a concurrent modification.
        List<Object[]> heldEvents = new ArrayList<Object[]>(queuedEvents);
        queuedEvents.clear();

        for (Object[] queuedEvent : heldEvents) {
            trackEvent((Event) queuedEvent[0], (EventActionListener) queuedEvent[1]);
        }
    }

    /**
     * Holds the event if no uid is stored yet. Otherwise it adds device and session fields,
     * schedules a sender job and arms a 10-second fallback. The caller's listener is stored and
     * the response is handed to processResponseEvent.
     */
    public void trackEvent(final Event event, final EventActionListener actionListener) {
        LoggingUtil.v("Called SpilSdkBase.trackEvent(final Event event, final EventActionListener actionListener)");

        String uid = RegisterDevice.getSharedUID(context);

        // Nothing replays held events on its own except processQueuedEvents, which
        // onRequestPermissionsResult calls.
        if (uid == null) {
            queuedEvents.add(new Object[]{event, actionListener});
        } else {
            // Any exception while filling fields or scheduling is printed and the event is
            // dropped, not held.
            try {
                LoggingUtil.i("track_event " + event.getName());
                event.addData("uid", RegisterDevice.getSharedUID(context));
                event.addData("gcmId", GCMUtils.getGCMID(context));
                event.addData("locale", context.getResources().getConfiguration().locale.getLanguage());

                try {
                    // A missing package only leaves appVersion unset; the event still goes out.
                    event.addData("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                event.addData("apiVersion", "2.0.1");
                event.addData("os", "Android");
                event.addData("osVersion", Build.VERSION.RELEASE);
                event.addData("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
                event.addData("packageName", context.getPackageName());
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                // Offset in whole minutes through integer division: a zone at +1 h (3,600,000 ms)
                // with 1 h of DST gives 7,200,000 / 60,000 = "120"; UTC−5 without DST gives
                // "-300".
                String tzOffset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (60 * 1000) + "";
                event.addData("timezoneOffset", tzOffset);
                event.addData("tto", DeviceUtil.getTotalTimeOpen(context));
                event.addData("sessionId", DeviceUtil.getSessionId(context));

                // Fallback: if no response arrives within 10 seconds, requeue the event
                final Handler handlerEvent = new Handler(Looper.getMainLooper());
                final Runnable fallback = new Runnable() {
                    public void run() {
                        try {
                            //cancel event job
                            trigger.cancel(event.getEventId());

                            // After a timeout a heartbeat is only dropped. Any other event is
                            // marked queued and added again without a listener, and both listeners
                            // get a response of type "queued".
                            if (!(event instanceof HeartbeatEvent)) {
                                event.setQueued(true);
                                DataSenderJob.addJob(trigger, event, null);

                                ResponseEvent responseEvent = new ResponseEvent();
                                responseEvent.setName(event.getName());
                                responseEvent.setType("queued");

                                if (actionListener != null) {
                                    actionListener.onResponse(responseEvent);
                                }
                                if (globalEventActionListener != null) {
                                    globalEventActionListener.onResponse(responseEvent);
                                }
                            } else {
                                LoggingUtil.i("eventCanceled");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // 10000 ms is the time a response has before the fallback runs.
                handlerEvent.postDelayed(fallback, 10000);

                // If the response only arrives after the fallback has run, the event has already
                // been requeued and removeCallbacks does nothing.
                DataSenderJob.addJob(trigger, event, new EventActionListener() {
                    @Override
                    public void onResponse(ResponseEvent responseEvent) {
                        String listenerId = UUID.randomUUID().toString();

                        // With 101 entries the loop removes the 50 oldest keys, leaving 51, and
                        // the put below makes 52. A null actionListener is stored as a null value.
                        if (actionListenerList.size() > 100) {
                            int removed = 0;
                            Iterator<String> it = actionListenerList.keySet().iterator();
                            while (it.hasNext() && removed != 50) {
                                removed++;
                                it.next();
                                it.remove();
                            }
                        }

                        // The put follows the trimming, so the new id is never evicted at once.
                        actionListenerList.put(listenerId, actionListener);

                        processResponseEvent(responseEvent, listenerId);

                        handlerEvent.removeCallbacks(fallback);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static guard: repeated onResume calls send one sessionStart, and repeated onPause calls send
     * one sessionStop.
     */
    public static boolean started = false;
    /**
     * Set only by onCreate when a billing key is found; trackSpecialEvent checks it for null
     * before querying.
     */
    public static IabHelper mHelper;
    String googleIAPKey = null;

    /**
     * Requests config, then takes the billing key from preferences, or failing that from the
     * config value "googleIAPKey".
     */
    public void onCreate() {
        LoggingUtil.v("Called SpilSdkBase.onCreate()");

        //request config
        requestConfig();

        RegisterDevice.reportAppStatus(context);

        // Preferences file named after the package, mode 0 (private).
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);

        googleIAPKey = prefs.getString("googleIAPKey", null);

        if(googleIAPKey == null || googleIAPKey.length() == 0){
           googleIAPKey = getConfigValue("googleIAPKey");
        }

        if(googleIAPKey != null && googleIAPKey.length() > 0){
            // The key is saved, so later launches use it even if the config no longer has it.
            prefs.edit().putString("googleIAPKey", googleIAPKey).apply();

            mHelper = new IabHelper(context, googleIAPKey);
            // The setup result is only logged; mHelper stays assigned whether setup succeeds or
            // fails.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        LoggingUtil.d("SpilSDK-IAP: Problem setting up In-app Billing: " + result);
                    } else {
                        LoggingUtil.d("SpilSDK-IAP: In-app Billing is fully set up!");
                    }
                }
            });
        }else{
            LoggingUtil.e("Could not initialise Google in-app purchases library. If you're using Google in-app purchases please make sure that there is a defaultGameConfig.json file present and that it contains a key and value for \"googleIAPKey\". In Unity defaultGameConfig.json should be placed in the StreamingAssets directory.");
        }

    }

    public void onStart() {
        LoggingUtil.v("Called SpilSdkBase.onStart()");
    }

    public void onResume() {
        LoggingUtil.v("Called SpilSdkBase.onResume()");

        reportActivityStart();
    }

    public void onPause() {
        LoggingUtil.v("Called SpilSdkBase.onPause()");

        reportActivityStop();
    }

    public void onDestroy() {
        LoggingUtil.v("Called SpilSdkBase.onDestroy()");

    }

    public void onBackPressed() {
        LoggingUtil.v("Called SpilSdkBase.onBackPressed()");
    }

    /**
     * Static flag set once a permission result includes WRITE_EXTERNAL_STORAGE, whether granted or
     * denied.
     */
    public static boolean writeExternalPermissionAsked = false;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LoggingUtil.v("Called SpilSdkBase.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");

        // Held events are replayed once for each matching entry, whatever grantResults says.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                writeExternalPermissionAsked = true;
                processQueuedEvents();
            }
        }
    }

    /**
     * Session start and ad setup run on every call; the sessionStart event and heartbeat start
     * only on the first call after a stop.
     */
    public void reportActivityStart() {
        LoggingUtil.v("Called SpilSdkBase.reportActivityStart()");
        isAppRunning = true;

        DeviceUtil.startSession(context);

        //init advertisements
        advertisementInit();

        if (started) {
            return;
        }
        started = true;

        Event event = new Event();
        event.setName("sessionStart");
        trackEvent(event, null);

        startHeartbeatSession();
    }

    /**
     * isAppRunning is cleared on every call, but the event, session stop and heartbeat stop happen
     * only if a start is active.
     */
    public void reportActivityStop() {
        LoggingUtil.v("Called SpilSdkBase.reportActivityStop()");
        isAppRunning = false;

        if (!started) {
            return;
        }
        started = false;

        Event event = new Event();
        event.setName("sessionStop");
        trackEvent(event, null);

        DeviceUtil.stopSession(context);

        stopHeartbeatSession();
    }

    /**
     * The first heartbeat runs 60 s after the start. A new runnable replaces the field on each
     * start, so stop removes the current chain.
     */
    private void startHeartbeatSession() {
        LoggingUtil.v("Called SpilSdkBase.startHeartbeatSession()");

        runnable = new Runnable() {
            public void run() {
                HeartbeatEvent event = new HeartbeatEvent();
                event.setName("heartBeat");
                trackEvent(event, null);
                // Reposts itself, so beats continue every 60 s until removeCallbacks.
                handler.postDelayed(this, 60000);
            }
        };
        handler.postDelayed(runnable, 60000);
    }

    private void stopHeartbeatSession() {
        LoggingUtil.v("Called SpilSdkBase.stopHeartbeatSession()");

        handler.removeCallbacks(runnable);
    }

    /**
     * Static map from SKU to the parameter maps of purchases waiting for price data; an SKU's list
     * is removed once a query returns that product.
     */
    public static HashMap<String,List<HashMap<String,String>>> queuedIAPPurchasedSkus = new HashMap<String,List<HashMap<String,String>>>();

    /**
     * Sends a named event with custom data. A purchase event with an skuId, once a billing key is
     * loaded, is held instead until the store returns the product's price and currency.
     */
    public void trackSpecialEvent(String eventName, final HashMap<String,String> parameters){
        LoggingUtil.v("Called SpilSdkBase.trackSpecialEvent(String eventName, HashMap<String, String> parameters)");

        LoggingUtil.d("trackSpecialEvent: " + eventName + " Data: " + parameters);

        Event event = new Event();
        event.setName(eventName);

        if(parameters != null && !parameters.isEmpty()){
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                event.addCustomData(entry.getKey(), entry.getValue());
            }
        }

        boolean delegated = false;

        //local price and currency missing. Wait for Google inventory:
        if(eventName.toLowerCase().trim().equals("iappurchased") && googleIAPKey != null && googleIAPKey.length() > 0 && parameters != null){

            // The name check lowercases and trims, so " IAPPurchased" matches too; without skuId
            // the purchase is sent at once with no price.
            String sku = parameters.get("skuId");

            LoggingUtil.d("iappurchased detected, retrieving price and currency for SKU \"" + sku +"\"");

            if(sku != null) {
                //Override normal behaviour, instead wait for Google server response to both update price as currency:
                delegated = true;

                // Purchases of one SKU made before a query returns share one list and are all sent
                // by it.
                List<HashMap<String, String>> queuedEventsBySKU = queuedIAPPurchasedSkus.get(sku);

                if (queuedEventsBySKU == null) {
                    queuedEventsBySKU = new ArrayList<HashMap<String, String>>();
                }

                queuedEventsBySKU.add(parameters);
                queuedIAPPurchasedSkus.put(sku, queuedEventsBySKU);

                // On failure the queue is left as is; it is sent only when a later query returns
                // that SKU.
                final IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                        if(result.isFailure()){
                            LoggingUtil.d("SpilSDK-IAPFragment: queryAvailableProducts onQueryInventoryFinished FAILED");
                            return;
                        }

                        LoggingUtil.d("SpilSDK-IAPFragment: queryAvailableProducts onQueryInventoryFinished SUCCESS");

                        for (SkuDetails product : inventory.getAllProducts()) {

                            List<HashMap<String, String>> queuedIAPPurchasedEvents = null;
                            // The whole list is taken out, so each queued purchase is sent by only
                            // one query.
                            synchronized (queuedIAPPurchasedSkus) {
                                queuedIAPPurchasedEvents = queuedIAPPurchasedSkus.remove(product.getSku());
                            }

                            //retrieved an available product, send all unprocessed iappurchased-events in queue:
                            if (queuedIAPPurchasedEvents != null && queuedIAPPurchasedEvents.size() > 0) {
                                for (HashMap<String, String> paramsQueued : queuedIAPPurchasedEvents) {

                                    Event event = new Event();
                                    // The name is always "iapPurchased", whatever casing the
                                    // caller used.
                                    event.setName("iapPurchased");

                                    if(paramsQueued != null && !paramsQueued.isEmpty()){
                                        for (Map.Entry<String, String> entry : paramsQueued.entrySet()) {
                                            event.addCustomData(entry.getKey(), entry.getValue());
                                        }
                                    }

                                    String localPrice = product.getPrice();

                                    if(localPrice != null && localPrice.length() > 0) {
                                        String newLocalPrice = "";

                                        // Keeps only digits, dots and commas: "US$4.99" becomes
                                        // "4.99" and "1,99 €" becomes "1,99".
                                        for (char c : localPrice.toCharArray()) {
                                            if (Character.isDigit(c) || c == '.' || c == ',') {
                                                newLocalPrice += c;
                                            }
                                        }
                                        localPrice = newLocalPrice;
                                    }

                                    event.addCustomData("localPrice", localPrice);
                                    event.addCustomData("localCurrency", product.getPriceCurrencyCode());

                                    SpilSdkBase.this.trackEvent(event, new EventActionListener() {
                                        @Override
                                        public void onResponse(ResponseEvent responseEvent) {
                                            // Same response handling as the non-delegated path
                                            // below: subclass first, then JSON to sendDataToUnity.
                                            SpilSdkBase.this.processResponseEvent(responseEvent, null);
                                            SpilSdkBase.this.sendDataToUnity(responseEvent.toJSONString());
                                        }
                                    });
                                }
                            }
                        }
                    }
                };

                // Without a helper no query runs and the purchase stays in the map.
                if (mHelper != null && queryFinishedListener != null) {

                    // The SKU is passed as an extra item so the query returns its details.
                    final List additionalSkuList = new ArrayList();
                    additionalSkuList.add(sku);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mHelper.queryInventoryAsync(true, additionalSkuList, null, queryFinishedListener);
                            } catch (IabHelper.IabAsyncInProgressException ex) {
                                LoggingUtil.d("SpilSDK IAP: Error: " + ex.toString());
                            }
                        }
                    });
                }
            }
        }

        // Events not held above are sent now; the response goes to the subclass and, as JSON, to
        // sendDataToUnity.
        if (!delegated) {
            this.trackEvent(event, new EventActionListener() {
                @Override
                public void onResponse(ResponseEvent responseEvent) {
                    processResponseEvent(responseEvent, null);
                    sendDataToUnity(responseEvent.toJSONString());
                }
            });
        }
    }

    /**
     * listenerId is the actionListenerList key from trackEvent, or null when called from
     * trackSpecialEvent.
     */
    public abstract void processResponseEvent(ResponseEvent responseEvent, String listenerId);

    /**
     * Values go in through addData rather than addCustomData; a null map sends nothing.
     */
    public void updateGamedData(HashMap<String,String> values) {
        LoggingUtil.v("Called SpilSdkBase.updateGamedData(HashMap<String, String> values)");

        if (values != null) {
            Event event = new Event();
            event.setName("playerDataStatus");

            for (Map.Entry<String, String> entry : values.entrySet()) {
                event.addData(entry.getKey(), entry.getValue());
            }

            this.trackEvent(event, null);
        }
    }

    /**
     * Turns notifications on with the stored context before registering with the project id.
     */
    public void registerDevice(String projectID) {
        LoggingUtil.v("Called SpilSdkBase.registerDevice(String projectID)");

        NotificationManager.enableNotifications(context);

        RegisterDevice.register(context, projectID);
    }

    public void enableNotifications() {
        LoggingUtil.v("Called SpilSdkBase.enableNotifications()");

        NotificationManager.enableNotifications(context.getApplicationContext());
    }

    public void disableNotifications() {
        LoggingUtil.v("Called SpilSdkBase.disableNotifications()");

        NotificationManager.disableNotifications(context.getApplicationContext());
    }

    public void sendNotificationEvent(String uniqueNotificationID, String name) {
        LoggingUtil.v("Called SpilSdkBase.sendNotificationEvent(String uniqueNotificationID, String name)");

        Event event = new Event();
        event.setName(name);
        event.addCustomData("uniqueNotificationId", uniqueNotificationID);
        trackEvent(event, null);
    }

    public abstract void sendDataToUnity(String data);

    protected abstract void advertisementInit();

    public abstract void requestConfig();

    public abstract String getConfigAll();

    public abstract String getConfigValue(String key);

    public abstract void requestPackages();

    public abstract String getAllPackages();

    public abstract String getPackage(String packageId);

    public abstract String getPromotion(String packageId);

    public void interactWithSocialNetwork(String networkName, String action) {
        LoggingUtil.v("Called SpilSdkBase.interactWithSocialNetwork(String networkName, String action)");

        LoggingUtil.d("Social network: " + networkName + " Action: " + action);

        // The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity outside an
        // activity task.
        Intent intent = new Intent(context.getApplicationContext(), SpilSocialActivity.class);
        intent.putExtra("networkName", networkName);
        intent.putExtra("action", action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    public void getPersonInfo() {
        LoggingUtil.v("Called SpilSdkBase.getPersonInfo()");
    }

    public boolean isAppRunning() {
        LoggingUtil.v("Called SpilSdkBase.isAppRunning()");

        return isAppRunning;
    }

    /**
     * Returns null until a uid is stored; trackEvent holds events in that case.
     */
    public String getSpilUID() {
        LoggingUtil.v("Called SpilSdkBase.getSpilUID()");

        return RegisterDevice.getSharedUID(context);
    }

    public void clearLog() {
        LoggingUtil.v("Called SpilSdkBase.clearLog()");

        LoggingUtil.clearLog();
    }

    public String getLog() {
        LoggingUtil.v("Called SpilSdkBase.getLog()");

        return LoggingUtil.getLog();
    }

}
