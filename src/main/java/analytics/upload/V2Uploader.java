/*
 * Posts a batch of log entries to the configured URL with an Authorization token and passes the
 * reply to the parser. Unlike the key-based uploader, it takes the serializer, transport and
 * parser from the shared UploadContext. The token comes from the PendingResultSource that the
 * config's getCompression returns. Fetching the token waits until one of its two pending results
 * completes.
 */
package analytics.upload;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import analytics2.AnalyticsConfig;
import entity.LogEntry;
import network.PendingResultSource;
import okhttp3.ConnectionPool;

/**
 * Uploads with a token in the Authorization header: the primary token, or the fallback when the
 * primary one cannot be had.
 */
public class V2Uploader implements LogCallback {
    private final UploadContext context;
    private final AnalyticsConfig config;
    private final ConnectionPool pool;
    private final HttpClientFactory httpClientFactory;

    public V2Uploader(@NonNull UploadContext context, @NonNull AnalyticsConfig config,
                      @NonNull ConnectionPool pool, @NonNull HttpClientFactory httpClientFactory) {
        this.context = context;
        this.config = config;
        this.pool = pool;
        this.httpClientFactory = httpClientFactory;
    }

    /**
     * Waits on the primary result, and only an ExecutionException from it leads to the fallback.
     * An interrupt while waiting for the primary throws at once without trying the fallback. Any
     * failure of the fallback also ends in AnalyticsExecutionException with the cause attached.
     */
    private String token(@NonNull PendingResultSource source) {
        try {
            return source.getPrimary().get();
        } catch (ExecutionException primaryFailed) {
            try {
                return source.getFallback().get();
            } catch (ExecutionException | InterruptedException e) {
                throw new AnalyticsExecutionException("No token for the upload.", e);
            }
        } catch (InterruptedException e) {
            throw new AnalyticsExecutionException("No token for the upload.", e);
        }
    }

    @Override
    public void onLogsReady(@NonNull List<LogEntry> logs) {
        if (config.getUrl() == null || config.getCompression() == null) {
            throw new AnalyticsExecutionException("No upload URL or token for tag, " + config.getTag() + ".");
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token(config.getCompression()));
        headers.put("User-Agent", httpClientFactory.buildUserAgent(config));
        context.getResponseParser().parse(context.getTransport().post(
                httpClientFactory.createHttpClient(config, pool), config.getUrl(), headers,
                context.getSerializer().serialize(logs)));
    }
}
