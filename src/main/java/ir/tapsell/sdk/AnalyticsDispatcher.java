/*
 * Static relay that unpacks fetch requests, completion records and error responses into zone id,
 * ad id, completion and reward flags or error text, and hands them to one shared AnalyticsSink.
 * Each call does nothing while no sink is held. A null record, request or response is also
 * dropped, but a null message string is passed on as it is.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.model.AdCompletionRecord;
import ir.tapsell.sdk.model.AdFetchRequest;
import ir.tapsell.sdk.model.ErrorFetchResponse;

public class AnalyticsDispatcher {

    /**
     * Shared by every method here; with it null, every track call returns without effect.
     */
    private static AnalyticsSink sink;

    public static void trackDetailed(AdCompletionRecord record){
        if(sink!=null && record!=null){
            sink.trackDetailed(record.getZoneId(),record.getAdId(),record.isCompleted(),record.isRewarded());
        }
    }

    public static void trackEvent(AdFetchRequest adRequest){
        if(sink!=null && adRequest!=null){
            sink.trackEvent(adRequest.getZoneId(),adRequest.getAdId());
        }
    }

    public static void trackWarningEvent(ErrorFetchResponse errorResponse){
        if(sink!=null && errorResponse!=null){
            sink.trackWarningEvent(errorResponse.getZoneId(),errorResponse.getError());
        }
    }

    public static void trackMessage(String msg){
        if(sink!=null){
            sink.trackMessage(msg);
        }
    }

    public static void trackError(String msg){
        if(sink!=null){
            sink.trackError(msg);
        }
    }

    public static void trackErrorEvent(AdFetchRequest request) {
        if(sink!=null && request!=null){
            sink.trackErrorEvent(request.getZoneId(),request.getAdId());
        }
    }
}
