/*
 * Wraps one loader group configuration in an initialize-then-use lifecycle. The instance starts
 * with no manager; initialize builds a LoaderGroupManager from the group config and the
 * application context. download, setConfig and getCurrentConfig all need that manager and throw
 * DataLoaderIllegalStateException while it is absent. A download request is checked for null,
 * turned into a CoreRequest and passed to the manager's factory to create a DownloadTask. The task
 * is started with a DownloadCallback that relays events to the caller's listener, and is returned
 * wrapped in a DownloadFuture. Loader-layer exceptions are rethrown as DataLoader exceptions with
 * the original as cause, and public methods synchronize on the instance.
 */
package download;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalStateException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalStateException;

import core.CoreVersion;

import app.download.LoaderGroupConfig;
import app.download.LoaderGroupManager;

import java.util.concurrent.Future;

import dataloader.DataLoader;
import dataloader.DataLoaderLogger;
import dataloader.DataLoaderResult;
import dataloader.DataLoaderVersion;
import dataloader.DownloadListener;
import dataloader.DownloadRequest;
import dataloader.LoaderConfig;

import loader.CoreConfig;
import loader.CoreRequest;
import loader.DownloadTask;
import loader.DownloadTaskFactory;
import loader.DownloadType;

import okhttp3.Headers;

public class DataLoaderImpl implements DataLoader {
    private static final String LOG_TAG = "d";

    /**
     * Fixed at construction, so the group name is available for log messages even before
     * initialize has run.
     */
    private final LoaderGroupConfig group;
    /**
     * Null means not initialized; isTerminated reports exactly this, and every synchronized method
     * that reads or writes it does so under the instance lock.
     */
    private LoaderGroupManager dataLoader;

    /**
     * Only stores the configuration; no manager exists yet, so isTerminated returns true until
     * initialize succeeds.
     */
    public DataLoaderImpl(@NonNull LoaderGroupConfig groupConfig) {
        DataLoaderLogger.getLogger().debug(LOG_TAG, "DataLoader created.");
        this.group = groupConfig;
    }

    @Override
    public synchronized boolean isTerminated() {
        return this.dataLoader == null;
    }

    @Override
    public synchronized boolean initialize(@NonNull Context context) {
        // The repeat check comes before the context check, so an already initialized instance
        // returns false and keeps its existing manager even when given a null context.
        if (this.dataLoader != null) {
            DataLoaderLogger.getLogger().warnf(LOG_TAG, "Repetitive initialization attempted for group[%s]. Ignored.",
                    group.getName());
            return false;
        }
        if (context == null) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "initialize() called with null context.");
            throw new DataLoaderIllegalArgumentException("Context argument is null.");
        }
        // The manager receives the application context taken from the argument, not the argument
        // itself.
        this.dataLoader = new LoaderGroupManager(this.group, context.getApplicationContext());

        DataLoaderLogger.getLogger().infof(LOG_TAG, "DataLoader[%s] initialized.", this.group.getName());
        DataLoaderLogger.getLogger().infof(LOG_TAG, "DataLoader version (%s), Core version (%s).", DataLoaderVersion.getVersion(), CoreVersion.getVersion());
        return true;
    }

    @Override
    @NonNull
    public synchronized String getGroupName() {
        return this.group.getName();
    }

    @Override
    @NonNull
    public synchronized Future<DataLoaderResult> download(@NonNull DownloadRequest request,
            @NonNull DownloadListener callback) {
        // State is checked before arguments, so a null request on an uninitialized instance yields
        // DataLoaderIllegalStateException rather than an argument error.
        if (this.dataLoader == null) {
            DataLoaderLogger.getLogger().errorf(LOG_TAG, "Trying to download on terminated DataLoader[%s].", group.getName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        validateRequestAndCallback(request, callback);
        // Public downloads always use DownloadType.DOWNLOAD_DATA; the listener has already been
        // checked non-null, though startDownload and DownloadCallback also accept null.
        return startDownload(request, DownloadType.DOWNLOAD_DATA, callback);
    }

    @Override
    public synchronized void setConfig(@NonNull LoaderConfig config) {
        if (this.dataLoader == null) {
            DataLoaderLogger.getLogger().errorf(LOG_TAG, "Trying to set config on terminated DataLoader[%s].", group.getName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        if (config == null) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "setConfig() called with null config.");
            throw new DataLoaderIllegalArgumentException("Cannot update with null configuration.");
        }
        // The CoreConfig inside the wrapper is what the manager receives; a rejection becomes
        // DataLoaderIllegalArgumentException with the loader exception as cause.
        CoreConfig coreConfig = config.getLoaderConfig();
        try {
            this.dataLoader.setConfig2(coreConfig);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "Failed to set configuration.");
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Failed to set configuration. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set configuration. Check getCause() for details.", e);
        }
    }

    @Override
    @NonNull
    public synchronized LoaderConfig getCurrentConfig() {
        if (this.dataLoader == null) {
            DataLoaderLogger.getLogger().errorf(LOG_TAG, "Trying to get current config on terminated DataLoader[%s].", group.getName());
            throw new DataLoaderIllegalStateException("Already terminated. Call initialize() first.");
        }
        // A new LoaderConfigImpl is built on every call around whatever currentConfig2 returns, so
        // its setters act on that CoreConfig object.
        return new LoaderConfigImpl(this.dataLoader.currentConfig2());
    }

    @NonNull
    private Future<DataLoaderResult> startDownload(@NonNull DownloadRequest request,
            @NonNull DownloadType method, @Nullable DownloadListener callback) {
        // Catch order maps state failures to DataLoaderIllegalStateException and argument failures
        // to DataLoaderIllegalArgumentException; any other LoaderException from building, creating
        // or starting the task becomes DataLoaderExecutionException.
        try {
            DownloadTask downloadRequest = buildDownloadRequest(request).create(method);

            Headers additionalHeaders = request.getHeaders();
            DownloadCallback coreCallback = new DownloadCallback(request, callback);
            // Extra headers are optional; when the request has none the task starts with the plain
            // start call.
            if (additionalHeaders != null) {
                downloadRequest.startWithHeaders(additionalHeaders, coreCallback);
            } else {
                downloadRequest.start(coreCallback);
            }
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Download started. request=%s type=%s", request, method);

            // The future wraps the same task that was just started, so its get, cancel and status
            // calls act on this download.
            return new DownloadFuture(downloadRequest);
        } catch (LoaderIllegalStateException e) {
            DataLoaderLogger.getLogger().warn(LOG_TAG, "Cannot accept download request now.");
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Cannot accept download request now. Error: %s", e.getMessage());
            throw new DataLoaderIllegalStateException("Cannot accept download request now. Check getCause() for details.", e);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getLogger().warn(LOG_TAG, "Invalid argument. ");
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Invalid argument. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Invalid argument. Check getCause() for details.", e);
        } catch (LoaderException e) {
            DataLoaderLogger.getLogger().warn(LOG_TAG, "Download failed.");
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Download failed. Error: %s", e.getMessage());
            throw new DataLoaderExecutionException("Download failed. Check getCause() for details.", e);
        }
    }

    /**
     * Only null is rejected here; URL, file name and other fields are left to CoreRequest and the
     * factory to validate.
     */
    private void validateRequest(@Nullable DownloadRequest request) {
        if (request == null) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "request is null.");
            throw new DataLoaderIllegalArgumentException("request is null.");
        }
    }

    private void validateRequestAndCallback(@Nullable DownloadRequest request, @Nullable DownloadListener callback) {
        validateRequest(request);
        if (callback == null) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "callback is null.");
            throw new DataLoaderIllegalArgumentException("callback is null.");
        }
    }

    @NonNull
    private DownloadTaskFactory buildDownloadRequest(@NonNull DownloadRequest request) {
        // Reads dataLoader without its own null check, so callers must have verified
        // initialization first, as download does.
        CoreRequest baseRequest = new CoreRequest(request.getUrl().toString(), request.getFileName(), request.getDataVersion());
        // The checksum is set only when present, so a request without one leaves CoreRequest's own
        // default in place.
        if (request.getChecksum() != null) {
            baseRequest.setChecksum(request.getChecksum());
        }
        return dataLoader.getFactory(baseRequest, request.getLoadOptions());
    }
}
