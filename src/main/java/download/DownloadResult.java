/*
 * Holds a downloaded file, which may be null, together with its metadata JSON, and renders both as
 * indented JSON text for logging.
 */
package download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import dataloader.DataLoaderLogger;
import dataloader.DataLoaderResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ダウンロード結果
 */
public class DownloadResult implements DataLoaderResult {
    private static final String LOG_TAG = "a";

    /**
     * Null when the core reported an empty file path.
     */
    private final File file;
    private final JSONObject metadata;

    public DownloadResult(@Nullable File file, @NonNull JSONObject metadata) {
        this.file = file;
        this.metadata = metadata;
    }

    @Override
    @Nullable
    public File getFile() {
        return file;
    }

    @Override
    @NonNull
    public String toString() {
        try {
            JSONObject obj = new JSONObject();
            // A missing file is written as the string "null", not as a JSON null value.
            String path = file != null ? file.getAbsolutePath() : "null";
            obj.put("downloaded_file_path", path);
            obj.put("metadata", metadata);

            return obj.toString(4);
        } catch (JSONException e) {
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Failed to make JSON string. Error: %s", e.toString());
            return super.toString();
        }
    }
}
