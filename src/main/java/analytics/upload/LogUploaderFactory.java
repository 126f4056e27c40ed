package analytics.upload;

import androidx.annotation.NonNull;

import analytics2.AnalyticsConfig;
import analytics2.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;

import okhttp3.ConnectionPool;

/**
 * Creates different log uploaders based on version.
 */
public class LogUploaderFactory {

    private static final String logTag = "n";

    /**
     * Returns a log uploader instance based on the log uploader version in {@link AnalyticsConfig}.
     *
     * @param context an upload context.
     * @param config an analytics config.
     * @return log uploader.
     */
    @NonNull
    public LogCallback createUploader(@NonNull UploadContext context, @NonNull AnalyticsConfig config, @NonNull ConnectionPool pool) {
        // Each call builds a new uploader, but the pool passed in is shared so that uploaders
        // reuse connections. A null version throws NullPointerException before any case is
        // matched.
        switch (config.getProtocolVersion()) {
            case V1:
                // V1 takes no upload context; only V2 does.
                return new V1Uploader(config, pool, new HttpClientFactory());
            case V2:
                return new V2Uploader(context, config, pool, new HttpClientFactory());
            // Reached only for a version other than V1 or V2. It is logged and then thrown, never
            // silently ignored.
            default:
                AnalyticsLogger.getInstance().logMessage(logTag, "Invalid log uploader version: [%s]. Library was not built properly.", config.getProtocolVersion());
                throw new AnalyticsExecutionException("No log uploader found for version: " + config.getProtocolVersion());
        }
    }
}
