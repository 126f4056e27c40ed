/*
 * Maps a download url to a file inside a download directory, checks an existing file against a
 * SHA-256 digest, and moves a finished temp file into place. resolveFile picks the target path,
 * computeHash reads it back through the StreamCopier given at construction, hashMatches compares
 * digests, and moveDownloaded installs a new download. computeHash returns null both when the file
 * is absent and when it was read short, so callers treat null as no usable cache. An unusable url
 * or a failed final move throws LoaderExecutionException; failures during cleanup are only logged.
 */
package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderExecutionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import encoding.HexEncoder;
import logging.LoggerProvider;
import util.FileUtils;
import util.StringUtils;

public class CacheFileManager {

    private static final String TAG = "c";

    /**
     * Supplies input opening, digest feeding and quiet closing for computeHash; DownloadTask
     * passes in the same copier it also gives to its DataFetcher.
     */
    private final StreamCopier streams;

    public CacheFileManager(@NonNull StreamCopier streams) {
        this.streams = streams;
    }

    @NonNull
    public File resolveFile(@NonNull File downloadDir,
                            @NonNull String resourceUrl) {
        URL url;
        try {
            url = new URL(resourceUrl);
        } catch (MalformedURLException e) {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "Download file url present in metadata list file is invalid.");
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Download file url[%s] present in metadata list file is invalid. Details: %s",
                                 resourceUrl,
                                 e);
            throw new LoaderExecutionException(
                    "Metadata has invalid file url to download from. Please check metadata list file. Check getCause() for details.",
                    e);
        }

        String path = url.getPath();
        if (StringUtils.isEmpty(path)) {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "Download file url present in metadata list file has no path.");
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Download file url[%s] present in metadata list file has no path.",
                                 resourceUrl);
            throw new LoaderExecutionException(
                    "Metadata has invalid file url to download from. Please check metadata list file.");
        }

        // lastIndexOf finds the final slash; a path ending in one, such as /a/b/, leaves an empty
        // name and is rejected below.
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        if (StringUtils.isEmpty(fileName)) {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "Download file url present in metadata list file has no filename.");
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Download file url[%s] present in metadata list file has no filename.",
                                 resourceUrl);
            throw new LoaderExecutionException(
                    "Metadata has invalid file url to download from. Please check metadata list file.");
        }

        return new File(downloadDir,
                        fileName);
    }

    /**
     * Digests the whole file with SHA-256 and returns it as hex, or null. The digest is used only
     * if the byte count digestStream reports equals the file's length; a shorter read means the
     * digest covers part of the file, so the file is deleted and null returned.
     * NoSuchAlgorithmException propagates to the caller.
     */
    @Nullable
    public String computeHash(@NonNull File targetFile) throws NoSuchAlgorithmException {
        long totalReadLength = 0;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream cacheInput = null;
        try {
            cacheInput = streams.openInput(targetFile);
            totalReadLength = streams.digestStream(digest,
                                                   cacheInput);
        } catch (FileNotFoundException e) {
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Cache file[%s] did not exist.",
                                 targetFile.getAbsolutePath());
            // bail out, no cache exists
            return null;
        } finally {
            // Runs on every path, including the early null return, so the stream is handed back
            // before computeHash leaves.
            streams.closeQuietly(cacheInput);
        }

        String actualHash;
        // Length is compared after reading; e.g. 4096 bytes digested against a 4096-byte file
        // gives a hash, while 3000 against 4096 deletes the file.
        long totalDataSize = targetFile.length();
        if (totalReadLength == totalDataSize) {
            actualHash = HexEncoder.encode(digest.digest());
        } else {
            LoggerProvider.getLogger()
                    .warnFormat(TAG,
                                "Ignoring error occurred while reading cache file. totalReadLength[%d] != totalDataSize[%d]",
                                totalReadLength,
                                totalDataSize);
            // A failed delete is only logged, so the short file may remain and will be read again
            // on the next call.
            boolean deleted = FileUtils.delete(targetFile);
            if (!deleted) {
                LoggerProvider.getLogger()
                        .warn(TAG,
                              "Error while deleting corrupted file. Ignored.");
                LoggerProvider.getLogger()
                        .debugFormat(TAG,
                                     "Error while deleting corrupted file[%s].",
                                     targetFile.getAbsolutePath());
            }
            actualHash = null;
        }
        return actualHash;
    }

    /**
     * Installs tempFile as targetFile inside downloadDir in three steps: clean the directory,
     * create it, then move. Only the move is fatal: a failed clean or create is logged and the
     * move is still attempted, and only a failed move throws LoaderExecutionException.
     */
    public void moveDownloaded(@NonNull File downloadDir,
                               @NonNull File targetFile,
                               @NonNull File tempFile) {
        // clear any old download if this resource was downloaded before and persisted.
        boolean cleanUp = FileUtils.cleanDirectory(downloadDir);
        if (!cleanUp) {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "Failed to clean up old files from resource download dir. Will retry on next download.");
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Failed to clean up old files from resource download dir: %s",
                                 downloadDir.toString());
        }
        boolean downloadDirCreated = FileUtils.createDirectory(downloadDir);
        if (!downloadDirCreated) {
            LoggerProvider.getLogger()
                    .warnFormat(TAG,
                                "Failed to create resource download dir: [%s].",
                                downloadDir.getAbsolutePath());
        }
        LoggerProvider.getLogger()
                .verboseFormat(TAG,
                               "Renaming downloaded resource from[%s] to [%s].",
                               tempFile.getAbsolutePath(),
                               targetFile.getAbsolutePath());
        boolean success = FileUtils.move(tempFile,
                                         targetFile);
        if (!success) {
            LoggerProvider.getLogger()
                    .warn(TAG,
                          "Error in moving downloaded file to download directory.");
            LoggerProvider.getLogger()
                    .verboseFormat(TAG,
                                   "Error in moving downloaded file[%s] to download directory[%s]",
                                   tempFile.getAbsolutePath(),
                                   downloadDir.getAbsolutePath());
            throw new LoaderExecutionException(
                    "Failed to save downloaded file to download directory. Please make sure that the download dir is writable.");
        }
    }

    /**
     * Compares hex digests ignoring case, so ab12 matches AB12; a null actualHash gives false
     * rather than an exception, since String.equalsIgnoreCase returns false for null.
     */
    public boolean hashMatches(@NonNull String expectedHash,
                               @NonNull String actualHash) {
        return expectedHash.equalsIgnoreCase(actualHash);
    }
}
