/*
 * Runs Sync under Robolectric and records each callback in a shared log. Background and callback
 * entries are tagged with whether they ran on the main looper's thread. Worker and main threads
 * both append, so the log is a CopyOnWriteArrayList. expect polls until enough entries arrive,
 * draining queued main-thread work each round, then compares the whole log in order and clears it.
 */
package com.leo.sync.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.leo.sync.callback.SyncResponseCallback;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final CopyOnWriteArrayList<String> log = new CopyOnWriteArrayList<>();

    private class Task extends Sync<String, String> implements SyncResponseCallback<String> {
        @Override
        protected String doInBackground(String... params) {
            log.add("background" + thread());
            publishProgress(1, 2);
            // cancel(false) only marks the task as cancelled; the method still returns its
            // argument, which reaches the cancel callback and is logged as "cancel cancel".
            if (params[0].equals("cancel")) cancel(false);
            if (params[0].equals("fail")) throw new IllegalStateException("fail");
            return params[0];
        }

        @Override
        public void onError(Error error) {
            log.add("error " + error.getCause().getMessage());
        }

        @Override
        public void onSuccess(String result) {
            log.add(result + thread());
        }
    }

    private static String thread() {
        return Looper.getMainLooper().isCurrentThread() ? " main" : " other";
    }

    private void expect(String... events) throws InterruptedException {
        // Up to 100 rounds of 20 ms, about two seconds; callbacks posted to the main looper run
        // only when idle() drains them.
        for (int i = 0; i < 100 && log.size() < events.length; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(events), log);
        log.clear();
    }

    @Test
    public void runsPreExecuteProgressThenSuccess() throws InterruptedException {
        Task task = new Task();
        task.preExecute(() -> log.add("pre")).progress(p -> log.add(Arrays.toString(p) + thread()));
        task.execute("done");
        // Registering the response after execute still works, because onPostExecute reads the
        // field only when idle() runs it on the main thread.
        task.response(task);
        expect("pre", "background other", "[1, 2] main", "done main");
    }

    @Test
    public void reportsErrorAndCancel() throws InterruptedException {
        Task task = new Task();
        task.response(task).execute("fail");
        expect("background other", "error fail");
        task = new Task();
        task.response(task).cancel(result -> log.add("cancel " + result)).execute("cancel");
        expect("background other", "cancel cancel");
    }
}
