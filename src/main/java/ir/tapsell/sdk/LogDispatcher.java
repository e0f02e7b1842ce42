/*
 * Static relay that unpacks ad requests, completion responses and error responses into zone id, ad
 * id, flags or error text for one shared LogSink. Each call is a no-op while no sink is held. A
 * null object argument is also ignored, while message strings go through unchecked, null included.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.model.AdCompletionResponse;
import ir.tapsell.sdk.model.AdRequest;
import ir.tapsell.sdk.model.ErrorResponse;

public class LogDispatcher {

    /**
     * Shared by every method here; while null, all log calls are silently skipped.
     */
    private static LogSink sink;

    public static void logDetailed(AdCompletionResponse record){
        if(sink!=null && record!=null){
            sink.logDetailed(record.getZoneId(),record.getAdId(),record.isCompleted(),record.isRewarded());
        }
    }

    public static void logEvent(AdRequest adRequest){
        if(sink!=null && adRequest!=null){
            sink.logEvent(adRequest.getZoneId(),adRequest.getAdId());
        }
    }

    public static void logWarningEvent(ErrorResponse errorResponse){
        if(sink!=null && errorResponse!=null){
            sink.logWarningEvent(errorResponse.getZoneId(),errorResponse.getError());
        }
    }

    public static void logMessage(String msg){
        if(sink!=null){
            sink.logMessage(msg);
        }
    }

    public static void logError(String msg){
        if(sink!=null){
            sink.logError(msg);
        }
    }

    public static void logErrorEvent(AdRequest request) {
        if(sink!=null && request!=null){
            sink.logErrorEvent(request.getZoneId(),request.getAdId());
        }
    }
}
