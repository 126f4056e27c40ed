package analytics.upload;

import androidx.annotation.NonNull;

/**
 * Drops the stored logs of a tag that was opted out, so none of them is uploaded later.
 */
public class OptOutTask implements UploadTask {
    private final UploadContext context;
    private final String tag;

    public OptOutTask(@NonNull UploadContext context, @NonNull String tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public Void call() {
        context.getPayloadStore().deleteAll(tag);
        return null;
    }
}
