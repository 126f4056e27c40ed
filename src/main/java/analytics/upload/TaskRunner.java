package analytics.upload;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics2.AnalyticsLogger;

/**
 * Runs the upload tasks one after another on one background thread, in the order they were queued.
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "analytics-upload");
        thread.setDaemon(true);
        return thread;
    });

    public void enqueue(@NonNull UploadTask task) {
        executor.execute(() -> {
            try {
                task.call();
            } catch (Exception e) {
                AnalyticsLogger.getInstance().errorFormat(TAG, "Task failed: %s", e);
            }
        });
    }
}
