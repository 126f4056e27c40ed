package analytics.upload;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;

import okhttp3.Response;

/**
 * Accepts a 2xx answer to an upload; any other code fails the upload, so its logs stay stored.
 */
public class ResponseParser {
    public void parse(@NonNull Response response) {
        try (Response closing = response) {
            if (!closing.isSuccessful()) {
                throw new AnalyticsExecutionException("Upload rejected with HTTP " + closing.code() + ".");
            }
        }
    }
}
