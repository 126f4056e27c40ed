/*
 * Receives a batch of log entries once they are ready.
 */
package analytics.upload;

import androidx.annotation.NonNull;

import entity.LogEntry;

import java.util.List;

public interface LogCallback {
    void onLogsReady(@NonNull List<LogEntry> logs);
}
