package analytics.upload;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.exception.AnalyticsException;

import java.util.List;

import analytics2.AnalyticsConfig;
import analytics2.Dispatcher;
import analytics2.ExceptionCallback;
import entity.LogEntry;

/**
 * Uploads the stored logs of one tag, oldest first, in batches of the config's batch size; a batch
 * is deleted once the server took it. Nothing is sent for a tag that is opted out.
 */
public class DispatcherImpl implements Dispatcher {
    private final UploadContext context;
    private final String tag;

    public DispatcherImpl(@NonNull UploadContext context, @NonNull String tag) {
        this.context = context;
        this.tag = tag;
    }

    @NonNull
    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void dispatch(@NonNull ExceptionCallback callback) {
        context.getTaskRunner().enqueue(() -> {
            try {
                upload();
                callback.onResult(null);
            } catch (AnalyticsException e) {
                callback.onResult(e);
            }
            return null;
        });
    }

    private void upload() {
        AnalyticsConfig config = context.getConfigManager().getConfigForTag(tag);
        LogCallback uploader = new LogUploaderFactory().createUploader(context, config, context.getConnectionPool());
        int batchSize = Math.max(1, config.getBatchSize());
        while (context.getOptInStore().isOptedIn(tag)) {
            List<LogEntry> logs = context.getPayloadStore().load(tag, batchSize);
            if (logs.isEmpty()) {
                return;
            }
            uploader.onLogsReady(logs);
            context.getPayloadStore().delete(logs);
        }
    }
}
