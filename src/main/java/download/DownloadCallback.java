/*
 * Adapts the core LoaderCallback to the caller's DownloadListener and passes the original request
 * along with every event. onComplete turns a CoreResult into a DownloadResult and a
 * LoaderException into the matching DataLoader exception, then reports both in a single listener
 * call. onProgress forwards the byte counts unchanged. With a null listener, both callbacks return
 * at once and nothing is logged.
 */
package download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.exception.DataLoaderCancellationException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderCommonException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderDataCorruptException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderCancellationException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderDataCorruptException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;

import java.io.File;

import dataloader.DataLoaderLogger;
import dataloader.DownloadListener;
import dataloader.DownloadRequest;

import loader.CoreResult;
import loader.LoaderCallback;

public class DownloadCallback implements LoaderCallback {
    private static final String LOG_TAG = "c";

    private final DownloadRequest request;
    /**
     * May be null, since DataLoaderImpl.startDownload accepts a nullable listener.
     */
    private final DownloadListener callback;

    public DownloadCallback(@NonNull DownloadRequest request, @Nullable DownloadListener callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onComplete(@Nullable LoaderException exception, @Nullable CoreResult result) {
        if (callback == null) {
            return;
        }

        DataLoaderCommonException loaderException = null;
        DownloadResult downloadResult = null;

        // Result and exception are handled independently, so the listener may receive both, either
        // one, or two nulls, exactly as the core reported them.
        if (result != null) {
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Downloaded resource: %s", result.toString());

            // An empty path yields a null File, the same rule DownloadFuture applies when
            // converting a result.
            String downloadedFilePath = result.getFilePath();
            downloadResult = new DownloadResult(
                    downloadedFilePath.isEmpty() ? null : new File(downloadedFilePath), result.getMetadata());
        }
        if (exception != null) {
            // Cancellation is tested before data corruption; any LoaderException matching neither
            // type falls through to DataLoaderExecutionException.
            if (exception instanceof LoaderCancellationException) {
                DataLoaderLogger.getLogger().debugf(LOG_TAG, "Download got cancelled. Details: %s", exception.toString());
                loaderException = new DataLoaderCancellationException(
                        "Download got cancelled. Check getCause() for details.", exception);
            } else if (exception instanceof LoaderDataCorruptException) {
                DataLoaderLogger.getLogger().debugf(LOG_TAG, "Downloaded data has been corrupted. Details: %s", exception.toString());
                loaderException = new DataLoaderDataCorruptException(
                        "Downloaded data has been corrupted." +
                                "Check metadata list file. Check getCause() for details.", exception);
            } else {
                DataLoaderLogger.getLogger().debugf(LOG_TAG, "Failed to execute download. Details: %s", exception.toString());
                loaderException = new DataLoaderExecutionException(
                        "Failed to execute download. Check getCause() for details.", exception);
            }
        }

        callback.onComplete(request, loaderException, downloadResult);
    }

    @Override
    public void onProgress(long downloaded, long total) {
        if (callback == null) {
            return;
        }
        // Counts are passed through as the core gives them; no range or ratio is computed here.
        callback.onProgress(request, downloaded, total);
    }
}
