/*
 * Callbacks for one Downloader request, each given the requested URL.
 */
package ir.tapsell.sdk.cache;

import java.io.File;

public interface DownloadListener {

    void onComplete(String url, File file);

    void onError(String url);

    void onNoNetwork(String url);

}
