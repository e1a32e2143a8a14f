package com.leo.sync.callback;

/**
 * Callback receiving the progress values a running Sync task reports.
 */
public interface SyncProgressCallback {

    /**
     * Called during Sync task execution.
     *
     * @param progress Progress
     */
    void onProgress(Integer... progress);
}
