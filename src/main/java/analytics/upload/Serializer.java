package analytics.upload;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import entity.LogEntry;

/**
 * Turns a batch of stored logs into the upload body {"logs": [log, ...]}, each log as the JSON
 * object it was stored as.
 */
public class Serializer {
    @NonNull
    public String serialize(@NonNull List<LogEntry> logs) {
        try {
            JSONArray array = new JSONArray();
            for (LogEntry entry : logs) {
                array.put(new JSONObject(entry.getContent()));
            }
            return new JSONObject().put("logs", array).toString();
        } catch (JSONException e) {
            throw new AnalyticsExecutionException("Failed to serialize logs.", e);
        }
    }
}
