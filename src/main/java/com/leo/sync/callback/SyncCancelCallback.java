package com.leo.sync.callback;

/**
 * Callback given the task's result when a Sync task is cancelled.
 */
public interface SyncCancelCallback<Result> {

    /**
     * Called after Sync task was cancelled
     *
     * @param result Result of Sync task
     */
    void onCancel(Result result);
}
