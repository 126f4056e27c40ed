/*
 * Turns a batch of log entries into one HTTP POST to the configured URL and hands the reply to
 * ResponseParser. The request carries two headers: the key read from the config's user agent
 * field, and a user agent string built by HttpClientFactory. The HTTP client also comes from that
 * factory and uses the shared connection pool.
 */
package analytics.upload;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics2.AnalyticsConfig;
import entity.LogEntry;
import okhttp3.ConnectionPool;

/**
 * Uploads with the sink key in the X-CSX-APIKEY header (the key that the config's user agent
 * field holds).
 */
public class V1Uploader implements LogCallback {
    private final AnalyticsConfig config;
    private final ConnectionPool pool;
    private final HttpClientFactory httpClientFactory;

    public V1Uploader(@NonNull AnalyticsConfig config, @NonNull ConnectionPool pool,
                      @NonNull HttpClientFactory httpClientFactory) {
        this.config = config;
        this.pool = pool;
        this.httpClientFactory = httpClientFactory;
    }

    @Override
    public void onLogsReady(@NonNull List<LogEntry> logs) {
        // The URL is checked first, so a missing one throws before any header, client or request
        // body is built.
        if (config.getUrl() == null) {
            throw new AnalyticsExecutionException("No upload URL for tag, " + config.getTag() + ".");
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-CSX-APIKEY", config.getUserAgent());
        headers.put("User-Agent", httpClientFactory.buildUserAgent(config));
        new ResponseParser().parse(new Transport().post(
                httpClientFactory.createHttpClient(config, pool), config.getUrl(), headers,
                new Serializer().serialize(logs)));
    }
}
