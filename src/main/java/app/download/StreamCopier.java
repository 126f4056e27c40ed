package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import api.ProgressListener;
import util.LogManager;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderCancellationException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderExecutionException;

/**
 * Stream copy/accessor.
 */
public class StreamCopier {
    private static final String logTag = "j";

    /**
     * The tracker is polled once per chunk read, so a cancellation is noticed only after the
     * current read returns.
     */
    private final StateTracker tracker;

    public StreamCopier(@NonNull StateTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Feeds an input stream into a digest and returns the total number of bytes that were processed.
     * @param digest the digest to apply the input stream.
     * @param inputStream the input stream to process for the digest.
     * @return the calculated total number of bytes that were processed for the digest.
     */
    public long digestStream(@NonNull MessageDigest digest, @NonNull InputStream inputStream) {
        // The digest is updated without writing output or reporting progress, and counting starts
        // from 0.
        return copyStream(digest, inputStream, null, 0, 0, null);
    }

    /**
     * Copies an input stream to the provided output stream and reports progress to the specified listener.
     * At the same time, applies the stream data to a digest. IO errors are wrapped in a LoaderExecutionException.
     * @param digest the digest to apply the stream data.
     * @param inputStream the input stream to copy to the provided output stream.
     * @param outputStream the optional output stream to write the input stream data to.
     * @param totalProcessed current total bytes that were copied to the output stream.
     * @param contentLength expected (for progress calculation) maximum size of the stream. 0 or less for unknown.
     * @param progressListener the optional listener for stream copy progress updates.
     * @return the new total number of bytes copied/digested.
     */
    public long copyStream(@NonNull MessageDigest digest, @NonNull InputStream inputStream,
                    @SuppressWarnings("SameParameterValue") @Nullable OutputStream outputStream, long totalProcessed, long contentLength,
                    @Nullable ProgressListener progressListener) {
        int bytesProcessed;
        byte[] buffer = new byte[8192];

        try {
            while ((bytesProcessed = inputStream.read(buffer)) != -1) {
                // Make sure task was not cancelled.
                if (tracker.currentState() == TaskState.CANCELLED) {
                    LogManager.getLogger().warn(logTag, "Task got cancelled while reading file/network stream.");
                    throw new LoaderCancellationException("Task got cancelled.");
                }

                // The count continues from the caller's value, so passing 1000 for a 500-byte
                // stream returns 1500.
                totalProcessed += bytesProcessed;

                if (progressListener != null) {
                    long contentLengthUnknown = contentLength;

                    // With an unknown length, each report passes the running total as both values.
                    // Reads of 8192 and then 100 bytes report (8192, 8192) and then (8292, 8292).
                    // The warning is logged for every chunk.
                    if (contentLengthUnknown <= 0) {
                        LogManager.getLogger().warn(logTag,
                                "Total size of the download is unknown. Progress updates will always be 100%.");
                        // if no content length is provided, take what has been downloaded so far; progress should be
                        // calculated as if it is 100%
                        contentLengthUnknown = totalProcessed;
                    }

                    // Progress is reported before the chunk is digested or written. A cancelled
                    // run drops the chunk it has just read. Streams are never closed here, so the
                    // caller must close them.
                    progressListener.onProgress(totalProcessed, contentLengthUnknown);
                }

                digest.update(buffer, 0, bytesProcessed);

                if (outputStream != null) {
                    outputStream.write(buffer, 0, bytesProcessed);
                }
            }
        } catch (IOException ioException) {
            LogManager.getLogger().warn(logTag, "Error occurred while file/network stream IO.");
            LogManager.getLogger().error(logTag, "Error occurred while file/network stream IO. Details: %s", ioException.toString());
            throw new LoaderExecutionException("Data stream IO error. Check getCause() for details.", ioException);
        } catch (IllegalArgumentException argException) {
            LogManager.getLogger().warn(logTag, "Error occurred while calculating message digest.");
            LogManager.getLogger().debug(logTag, "Error occurred while calculating message digest: %s", argException.toString());
            throw new LoaderExecutionException("Unexpected error. Check getCause() for details.", argException);
        }

        return totalProcessed;
    }

    /**
     * Gets an input stream from the specified file.
     * @param targetFile the file to retrieve the input stream from.
     * @return the input stream of the specified file.
     * @throws FileNotFoundException if the file did not exist or could not be read.
     */
    @NonNull
    public FileInputStream openInput(@NonNull File targetFile) throws FileNotFoundException {
        return new FileInputStream(targetFile);
    }

    /**
     * Gets an output stream to the specified file.
     * @param targetFile the file to write the output stream to.
     * @param appendToExisting true to append the stream data to an existing file.
     * @return the output stream of the specified file.
     * @throws FileNotFoundException if the file did not exist and could not be created during this call.
     */
    @NonNull
    public FileOutputStream openOutput(@NonNull File targetFile, boolean appendToExisting) throws FileNotFoundException {
        // With appendToExisting false, an existing file is truncated.
        return new FileOutputStream(targetFile, appendToExisting);
    }

    /**
     * Closes a stream if possible. When null, silently ignores it. When a close failure occurs, logs an error
     * and silently ignores it.
     * @param stream the stream to close. Can be null; no-op in that case.
     */
    public void closeQuietly(@SuppressWarnings("SameParameterValue") @Nullable Closeable stream) {
        // Close failures are logged and never rethrown.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ioException) {
                LogManager.getLogger().error(logTag, "Ignoring error while closing data stream. Details: %s", ioException.toString());
            }
        }
    }
}
