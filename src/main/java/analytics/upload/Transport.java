/*
 * Builds a JSON POST with the given headers and runs it synchronously on the caller's thread. An
 * I/O failure becomes AnalyticsExecutionException. Any HTTP answer is returned as is, and
 * ResponseParser later judges it and closes it.
 */
package analytics.upload;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs an upload body as JSON with the given headers.
 */
public class Transport {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    @NonNull
    public Response post(@NonNull OkHttpClient client, @NonNull URL url, @NonNull Map<String, String> headers,
                         @NonNull String body) {
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(body, JSON));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Headers with a null value are skipped instead of passed to the builder.
            if (header.getValue() != null) {
                // header() replaces any earlier value of the same name.
                request.header(header.getKey(), header.getValue());
            }
        }
        try {
            // Blocks until the server answers. Non-2xx codes do not throw here.
            return client.newCall(request.build()).execute();
        } catch (IOException e) {
            throw new AnalyticsExecutionException("Failed to upload logs to " + url + ".", e);
        }
    }
}
