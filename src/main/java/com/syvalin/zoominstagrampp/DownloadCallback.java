/*
 * Progress events for one photo save: it starts, then ends with either the saved path or a failure
 * message.
 */
package com.syvalin.zoominstagrampp;

public interface DownloadCallback {

    void onStarted();
    void onSuccess(String path);
    void onFailure(String errorMessage);
}
