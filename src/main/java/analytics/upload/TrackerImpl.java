package analytics.upload;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.exception.AnalyticsException;

import analytics2.ExceptionCallback;
import analytics2.Tracker;

/**
 * Stores the logs of one tag, encrypted, until they are dispatched.
 */
public class TrackerImpl implements Tracker {
    private final UploadContext context;
    private final String tag;

    public TrackerImpl(@NonNull UploadContext context, @NonNull String tag) {
        this.context = context;
        this.tag = tag;
    }

    @NonNull
    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void track(@NonNull String event, @NonNull ExceptionCallback callback) {
        context.getTaskRunner().enqueue(() -> {
            try {
                context.getPayloadStore().store(tag, event);
                callback.onResult(null);
            } catch (AnalyticsException e) {
                callback.onResult(e);
            }
            return null;
        });
    }

    /**
     * Reports once every log tracked before it is uploaded, or the upload failed.
     */
    @Override
    public void flush(@NonNull ExceptionCallback callback) {
        new DispatcherImpl(context, tag).dispatch(callback);
    }
}
