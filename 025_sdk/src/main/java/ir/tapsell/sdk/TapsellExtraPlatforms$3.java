package ir.tapsell.sdk;

import ir.tapsell.sdk.log.Logger;

/**
 * Posted on the main thread once a request has been handed on, cached ad or not.
 */
final class TapsellExtraPlatforms$3 implements Runnable {
    @Override
    public void run() {
        Logger.logWarning("Ad request handled");
    }
}
