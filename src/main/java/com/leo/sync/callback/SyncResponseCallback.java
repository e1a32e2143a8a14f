package com.leo.sync.callback;

/**
 * Callback for a Sync task's outcome. onError receives java.lang.Error, not an Exception.
 */
public interface SyncResponseCallback<Result> {

    /**
     * Called when Sync task was completed with some error
     *
     * @param error Occurred error
     */
    void onError(Error error);

    /**
     * Called when Sync task was successfully completed.
     *
     * @param result Result of Sync task
     */
    void onSuccess(Result result);
}
