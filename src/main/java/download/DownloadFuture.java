/*
 * Presents a DownloadTask through the Future<DataLoaderResult> interface. cancel, isCancelled and
 * isDone pass straight through to the task. Both get variants wait on the task, convert its
 * CoreResult into a DownloadResult and translate its failures into the DataLoader exception types.
 */
package download;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import dataloader.DataLoaderResult;

import loader.CoreResult;
import loader.DownloadTask;

/**
 * Futureインタフェースの実装です。
 */
public class DownloadFuture implements Future<DataLoaderResult> {
    /**
     * Despite its name, this holds the DownloadTask that all calls delegate to.
     */
    private final DownloadTask downloadFuture;

    public DownloadFuture(@NonNull DownloadTask download) {
        this.downloadFuture = download;
    }

    @Override
    public DataLoaderResult get()
            throws InterruptedException, ExecutionException {
        CoreResult result;
        try {
            // Blocks until the task finishes or fails.
            result = downloadFuture.get();
        } catch (CancellationException e) {
            // The task's CancellationException is replaced by a new one with a fixed message; the
            // original is not attached.
            throw new CancellationException("Download was cancelled.");
        } catch (IllegalStateException e) {
            // An IllegalStateException from the task is reported as "not started", with the task's
            // exception kept as cause.
            throw new IllegalStateException("Download has not been started.", e);
        } catch (ExecutionException e) {
            // Only LoaderException causes are rewrapped, giving an ExecutionException that keeps
            // the message and holds a DataLoaderExecutionException whose cause is the
            // LoaderException; any other cause is rethrown unchanged.
            if (e.getCause() instanceof LoaderException) {
                throw new ExecutionException(e.getMessage(), new DataLoaderExecutionException("Download failed. Check getCause() for details.", e.getCause()));
            }
            throw e;
        }
        return toDownloadResult(result);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return this.downloadFuture.cancel(mayInterruptIfRunning);
    }

    @Override
    public DataLoaderResult get(long timeout, @NonNull TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        CoreResult result;
        try {
            // TimeoutException is not caught here and reaches the caller as thrown by the task.
            result = this.downloadFuture.get(timeout, unit);
        } catch (CancellationException e) {
            throw new CancellationException("Download was cancelled.");
        } catch (IllegalStateException e) {
            throw new IllegalStateException("Download has not been started.", e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof LoaderException) {
                throw new ExecutionException(e.getMessage(), new DataLoaderExecutionException("Download failed. Check getCause() for details.", e.getCause()));
            }
            throw e;
        }
        return toDownloadResult(result);
    }

    @Override
    public boolean isCancelled() {
        return this.downloadFuture.isCancelled();
    }

    @Override
    public boolean isDone() {
        return this.downloadFuture.isDone();
    }

    @NonNull
    private DataLoaderResult toDownloadResult(@NonNull CoreResult downloadResult) {
        String path = downloadResult.getFilePath();
        File file = path.isEmpty() ? null : new File(path);
        return new DownloadResult(file, downloadResult.getMetadata());
    }
}
