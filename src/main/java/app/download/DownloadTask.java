/*
 * Runs one data download for a resource: call checks the task state, builds an HTTP fetcher and
 * hands off to fetchMetadata, which requires a file url and digest before downloadAndVerify
 * chooses between reusing the cached file, reusing a complete temp file, or downloading afresh. A
 * fresh download lands in a temp file, is checked against the expected digest by verifyDownloaded
 * and is then moved into the resource directory by CacheFileManager. The success path and each
 * Exception path reach finish once before call returns or throws, and failures surface as loader
 * exceptions.
 */
package app.download;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderCancellationException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderDataCorruptException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderExecutionException;

import java.io.File;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import core.DownloadDirectory;
import core.DownloadResult;
import core.ResourceMetadata;
import core.TempFile;
import loader.LoaderConfig;
import loader.LoaderResult;
import loader.ResourceUrl;
import logging.LoggerProvider;
import storage.StoragePaths;
import util.FileUtils;
import util.StringUtils;

/**
 * Uses fields inherited from PlayResult: state, groupConfig, resource, progress, lock,
 * httpFetcher, loaderCallback and loaderOptions.
 */
public class DownloadTask extends PlayResult {

    private static final String TAG = "a";

    /**
     * Field initializers run after super(...) returns, so StreamCopier receives the state object
     * as the superclass constructor left it; the same copier is shared by fileCache and each
     * DataFetcher.
     */
    private final StreamCopier connection = new StreamCopier(state);
    private final CacheFileManager fileCache = new CacheFileManager(connection);

    public DownloadTask(@NonNull LoaderGroupConfig config,
                        @NonNull ResourceUrl resource,
                        @NonNull URL url) {
        super(TAG, config, resource, url);
    }

    /**
     * Resolves the cached file for url under the group's resource directory and branches on its
     * digest: null (absent or short read) downloads; a match reports full progress and reuses the
     * file; a mismatch deletes it first and then downloads. In each branch the result points at
     * targetFile's absolute path, because downloadTo moves new data there.
     */
    @NonNull
    private LoaderResult downloadAndVerify(@NonNull LoaderConfig config,
                                           @NonNull ResourceMetadata metadata,
                                           @NonNull String url,
                                           @NonNull String expectedHash) throws NoSuchAlgorithmException {
        File downloadDir = StoragePaths.getResourceDir(config.getDataDir(),
                                                       groupConfig.getGroupName(),
                                                       resource);
        File targetFile = fileCache.resolveFile(downloadDir,
                                                url);

        String actualHash = fileCache.computeHash(targetFile);

        if (actualHash == null) {
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Cache file[%s] did not exist. Metadata list url[%s] for loader group[%s].",
                                 targetFile.getAbsolutePath(),
                                 resource.getUrl(),
                                 groupConfig.getGroupName());
            downloadTo(config,
                       metadata,
                       expectedHash,
                       downloadDir,
                       targetFile,
                       url);
        } else if (fileCache.hashMatches(expectedHash,
                                         actualHash)) {
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Cache file[%s] is valid. Metadata list url[%s] for loader group[%s].",
                                 targetFile.getAbsolutePath(),
                                 resource.getUrl(),
                                 groupConfig.getGroupName());
            // Progress is reported as complete, length of length, e.g. 2048 of 2048, since no
            // bytes are fetched for a valid cache.
            long cacheFileLength = targetFile.length();
            progress.update(cacheFileLength,
                            cacheFileLength);
        } else {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "Cache file's hash did not match. Removing cache and continuing to download.");
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Cache file's hash did not match the one in metadata[%s]. expected[%s] : actual[%s]",
                                 resource.getUrl(),
                                 expectedHash,
                                 actualHash);
            // Removes the mismatched copy so it is not found again if the download below throws.
            deleteQuietly(targetFile);
            downloadTo(config,
                       metadata,
                       expectedHash,
                       downloadDir,
                       targetFile,
                       url);
        }
        return new DownloadResult(resource,
                                  targetFile.getAbsolutePath(),
                                  metadata.getProperties());
    }

    /**
     * Wraps the task's current httpFetcher, so it depends on call having assigned that field
     * first; the last argument is passed as null.
     */
    @NonNull
    private ResourceMetadata buildMetadata(@NonNull LoaderConfig config) {
        return new ResourceMetadata(groupConfig,
                                    state,
                                    httpFetcher,
                                    config,
                                    resource,
                                    loaderCallback,
                                    loaderOptions,
                                    null);
    }

    /**
     * A failed delete is logged and swallowed, so the caller carries on and a later step may meet
     * the leftover file.
     */
    private void deleteQuietly(@NonNull File file) {
        boolean deleted = FileUtils.delete(file);
        if (!deleted) {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "Failed to delete file while downloading data. Ignored.");
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Failed to delete file[%s] while downloading data.",
                                 file.getAbsolutePath());
        }
    }

    /**
     * Downloads through fetcher into targetFile, then checks cancellation before the digest: a
     * cancelled task throws LoaderCancellationException and leaves the temp file in place, while a
     * finished one whose fetcher digest differs from expectedHash has the temp file deleted and
     * throws LoaderDataCorruptException. Returning normally means the digest matched.
     */
    private void verifyDownloaded(@NonNull String expectedHash,
                                  @NonNull DataFetcher fetcher,
                                  @NonNull TempFile targetFile) {
        fetcher.download(progress);
        if (state.get() == TaskState.CANCELLED) {
            LoggerProvider.getLogger()
                    .warnFormat(TAG,
                                "Task got cancelled after downloading resource for loader group[%s].",
                                groupConfig.getGroupName());
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Task got cancelled after downloading resource with list url[%s] for loader group[%s].",
                                 resource.getUrl(),
                                 groupConfig.getGroupName());
            throw new LoaderCancellationException("Task got cancelled.");
        }
        // only check for hash if task was not cancelled.
        String actualHash = fetcher.getHash();
        // A null digest from the fetcher compares as a mismatch and takes the corrupt path.
        if (!fileCache.hashMatches(expectedHash, actualHash)) {
            // Downloaded file is corrupt for some reason.
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "Downloaded data's hash did not match.");
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Downloaded data's hash did not match the one in metadata[%s]. expected[%s] : actual[%s]",
                                 resource.getUrl(),
                                 expectedHash,
                                 actualHash);
            deleteQuietly(targetFile.getFile());
            throw new LoaderDataCorruptException(
                    "Possible data corruption during download. Downloaded data's hash did not match. Please check metadata list file.");
        }
    }

    /**
     * Builds a temp file for resourceUrl inside the group's temp dir and a DataFetcher sharing
     * state, metadata and the copier. A complete temp file whose digest matches is reused without
     * fetching, with full progress reported; a complete but mismatched one is deleted and fetched
     * again; otherwise the data is fetched. Each path that does not throw ends with
     * moveDownloaded, which throws if the temp file cannot be moved into downloadDir.
     */
    private void downloadTo(@NonNull LoaderConfig config,
                            @NonNull ResourceMetadata metadata,
                            @NonNull String expectedHash,
                            @NonNull File downloadDir,
                            @NonNull File cacheFile,
                            @NonNull String resourceUrl) throws NoSuchAlgorithmException {
        DownloadDirectory masterFile = new DownloadDirectory(groupConfig.getGroupName(),
                                                             new File(config.getDataDir()),
                                                             resource);
        TempFile tempFile = new TempFile(masterFile.getTempDir().getAbsolutePath(),
                                         resourceUrl);
        DataFetcher fetcher = new DataFetcher(httpFetcher,
                                              state,
                                              metadata,
                                              connection,
                                              masterFile,
                                              tempFile);

        // Checking for a complete temp file first lets data fetched earlier but not yet moved into
        // place be installed without fetching again.
        if (fetcher.hasCompleteTempFile()) {
            String actualHash = fetcher.getHash();
            if (fileCache.hashMatches(expectedHash, actualHash)) {
                LoggerProvider.getLogger()
                        .debugFormat(TAG,
                                     "Whole data already exists as temporary file. Skipping downloading resource with list url[%s] for loader group[%s].",
                                     resource.getUrl(),
                                     groupConfig.getGroupName());
                long tempFileLength = tempFile.getFile().length();
                progress.update(tempFileLength, tempFileLength);
            } else {
                LoggerProvider.getLogger()
                        .warn(TAG,
                              "Temp file's hash did not match.");
                LoggerProvider.getLogger()
                        .debugFormat(TAG,
                                     "Temp file's hash did not match the one in metadata[%s]. expected[%s] : actual[%s]",
                                     resource.getUrl(),
                                     expectedHash,
                                     actualHash);
                // Removed before verifyDownloaded fetches again, since its content is known not to
                // match.
                deleteQuietly(tempFile.getFile());
                verifyDownloaded(expectedHash, fetcher, tempFile);
            }
        } else {
            verifyDownloaded(expectedHash, fetcher, tempFile);
        }

        LoggerProvider.getLogger()
                .verboseFormat(TAG,
                               "Downloaded resource with list url[%s] for loader group[%s] at location[%s].",
                               resource.getUrl(),
                               groupConfig.getGroupName(),
                               tempFile.getFile().getAbsolutePath());
        fileCache.moveDownloaded(downloadDir, cacheFile, tempFile.getFile());
    }

    /**
     * Validates the metadata built from config: an empty file url or an empty digest each throws
     * LoaderExecutionException before any file is touched. A NoSuchAlgorithmException from the
     * SHA-256 lookup in computeHash is wrapped in LoaderExecutionException with the original as
     * cause.
     */
    @NonNull
    private LoaderResult fetchMetadata(@NonNull LoaderConfig config) {
        ResourceMetadata metadata = buildMetadata(config);
        LoggerProvider.getLogger()
                .verboseFormat(TAG,
                               "Downloaded and validated latest metadata for resource with list url[%s] for loader group[%s].",
                               resource.getUrl(),
                               groupConfig.getGroupName());
        String resourceUrl = metadata.getFileUrl();
        if (StringUtils.isEmpty(resourceUrl)) {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "No url found in the latest metadata.");
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "No url found in the latest metadata. Metadata list url: [%s].",
                                 resource.getUrl());
            throw new LoaderExecutionException(
                    "Metadata has no file url to download from. Please check metadata list file.");
        }
        String expectedHash = metadata.getDigest();
        if (StringUtils.isEmpty(expectedHash)) {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "No digest hash found in the metadata.");
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "No digest hash found in the metadata. Metadata list url: [%s].",
                                 resource.getUrl());
            throw new LoaderExecutionException(
                    "Metadata has no file digest to verify download. Please check metadata list file.");
        }

        try {
            return downloadAndVerify(config,
                                     metadata,
                                     resourceUrl,
                                     expectedHash);
        } catch (NoSuchAlgorithmException e) {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "NoSuchAlgorithmException was thrown while getting data.");
            LoggerProvider.getLogger()
                    .verboseFormat(TAG,
                                   "NoSuchAlgorithmException was thrown while getting data. Details: %s",
                                   e.toString());
            throw new LoaderExecutionException(
                    "Unexpected error. Check getCause() for details.",
                    e);
        }
    }

    /**
     * Does work only when trySet succeeds; the LoaderConfig is fetched once from the group's
     * holder and used for the whole run.
     */
    @Override
    public LoaderResult call() {
        // A false result is handled as cancellation while queued: finish receives the exception
        // and it is thrown without any network or file work.
        if (!state.trySet(TaskState.RUNNING,
                          TaskState.CANCELLED)) {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "Task got cancelled while waiting in the worker's queue.");
            LoaderCancellationException exception = new LoaderCancellationException(
                    "Task got cancelled.");
            finish(exception,
                   null);
            throw exception;
        }
        LoggerProvider.getLogger()
                .debugFormat(TAG,
                             "Downloading resource with list url[%s] for loader group[%s]",
                             resource.getUrl(),
                             groupConfig.getGroupName());
        LoaderResult result;
        try {
            LoaderConfig config = groupConfig.getConfigHolder().currentConfig();
            // httpFetcher is built and assigned while holding lock, with an InputDataAggregator
            // for the resource url; buildMetadata reads this field afterwards.
            synchronized (lock) {
                String url = resource.getUrl();
                InputDataAggregator responder = new InputDataAggregator(url, 0L);
                httpFetcher = new HttpFetcher(config,
                                              groupConfig.getConnectionPool(),
                                              groupConfig.getHttpCache(),
                                              responder);
            }
            result = fetchMetadata(config);
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Resource with list url[%s] for loader group[%s] for downloaded.",
                                 resource.getUrl(),
                                 groupConfig.getGroupName());
        } catch (LoaderException exception) {
            // Loader exceptions pass through unchanged after finish; this catch comes before the
            // general one so they are not wrapped.
            LoggerProvider.getLogger()
                    .warnFormat(TAG,
                                "Error while downloading resource for loader group[%s].",
                                groupConfig.getGroupName());
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Error while downloading resource with list url[%s] for loader group[%s]. Details: %s",
                                 resource.getUrl(),
                                 groupConfig.getGroupName(),
                                 exception.getMessage());
            finish(exception,
                   null);
            throw exception;
        } catch (Exception e) {
            // Any other Exception is wrapped in LoaderExecutionException with the original as
            // cause, reported to finish and thrown.
            LoggerProvider.getLogger()
                    .warnFormat(TAG,
                                "Internal error while downloading resource for loader group[%s].",
                                groupConfig.getGroupName());
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Internal error while downloading resource with list url[%s] for loader group[%s]. Details: %s",
                                 resource.getUrl(),
                                 groupConfig.getGroupName(),
                                 e.toString());
            LoaderExecutionException exception = new LoaderExecutionException(
                    "Failed to download resource. Check getCause() for details.",
                    e);
            finish(exception,
                   null);
            throw exception;
        }
        // Success path: finish receives the result with a null error, mirroring the failure paths
        // that pass a null result.
        finish(null,
               result);
        return result;
    }
}
