package com.leo.sync.callback;

/**
 * Callback for work that must happen before a Sync task starts.
 */
public interface SyncPreExecuteCallback {

    /**
     * Called before Sync task begins its execution
     */
    void onPreExecute();
}
