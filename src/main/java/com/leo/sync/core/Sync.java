/*
 * Wraps an Android AsyncTask so that subclasses only implement doInBackground, and callers attach
 * optional callbacks through fluent setters that return this. execute hands the parameters to a
 * single inner Task. The Task's worker thread calls the subclass's doInBackground. The
 * pre-execute, progress, result and cancel hooks then run on the main thread and forward to
 * whichever callback is registered at that moment. A RuntimeException thrown by doInBackground is
 * caught and reported through onError instead of onSuccess. Because the Task is created once, a
 * Sync instance can run only once.
 */
package com.leo.sync.core;

import android.os.AsyncTask;

import com.leo.sync.callback.SyncCancelCallback;
import com.leo.sync.callback.SyncPreExecuteCallback;
import com.leo.sync.callback.SyncProgressCallback;
import com.leo.sync.callback.SyncResponseCallback;

public abstract class Sync<Params, Result> {

    private SyncPreExecuteCallback preExecuteCallback;
    private SyncProgressCallback progressCallback;
    private SyncResponseCallback<Result> responseCallback;
    private SyncCancelCallback<Result> cancelCallback;
    /**
     * Created together with the Sync, so a second execute reaches AsyncTask's one-run rule and
     * throws IllegalStateException.
     */
    private final Task task = new Task();

    protected abstract Result doInBackground(Params... params);

    public void execute(Params... params) {
        task.execute(params);
    }

    /**
     * Meant to be called from doInBackground; the values reach the progress callback later, on the
     * main thread.
     */
    protected void publishProgress(Integer... progress) {
        task.progress(progress);
    }

    public void cancel(boolean mayInterruptIfRunning) {
        task.cancel(mayInterruptIfRunning);
    }

    public Sync<Params, Result> preExecute(SyncPreExecuteCallback callback) {
        preExecuteCallback = callback;
        return this;
    }

    public Sync<Params, Result> progress(SyncProgressCallback callback) {
        progressCallback = callback;
        return this;
    }

    public Sync<Params, Result> response(SyncResponseCallback<Result> callback) {
        responseCallback = callback;
        return this;
    }

    public Sync<Params, Result> cancel(SyncCancelCallback<Result> callback) {
        cancelCallback = callback;
        return this;
    }

    private class Task extends AsyncTask<Params, Integer, Result> {

        /**
         * Written on the worker thread when doInBackground throws; onPostExecute reads it to
         * choose onError over onSuccess.
         */
        private Error error;

        void progress(Integer... progress) {
            publishProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            if (preExecuteCallback != null) preExecuteCallback.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            try {
                return Sync.this.doInBackground(params);
            } catch (RuntimeException e) {
                error = new Error(e);
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (progressCallback != null) progressCallback.onProgress(progress);
        }

        @Override
        protected void onPostExecute(Result result) {
            // With no response callback, both outcomes are dropped. A null result without an error
            // still goes to onSuccess.
            if (responseCallback == null) return;
            if (error != null) responseCallback.onError(error);
            else responseCallback.onSuccess(result);
        }

        /**
         * AsyncTask calls this instead of onPostExecute once cancel was requested, passing
         * whatever doInBackground returned, so the response callback is skipped.
         */
        @Override
        protected void onCancelled(Result result) {
            if (cancelCallback != null) cancelCallback.onCancel(result);
        }
    }
}
