package app.download;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import concurrency.ExecutorFactory;
import core.DefaultDownloadStrategy;
import loader.LoaderConfig;
import loader.LoaderTaskFactory;
import loader.ResourceUrl;
import logging.LoggerProvider;
import okhttp3.Cache;
import okhttp3.ConnectionPool;
import storage.StoragePaths;

/**
 * <p>Manages {@code LoaderGroup} by allowing to get factories and config.
 * Factories are cached to allow subsequent retrieval to be faster. But, it is up to the caller
 * to store the config and pass it to the
 * {@link #setConfig(LoaderConfig config)} method before making any download
 * requests from the factory obtained from this manager.
 * </p>
 */
public class LoaderGroupManager {

    /**
     * Normal object log identifier.
     */
    private static final String TAG = "d";

    /**
     * Keyed by cacheKey; one factory per key is created and reused, and entries are never removed.
     */
    private final HashMap<String, LoaderTaskFactory> factories = new HashMap<>();

    private final LoaderGroupConfig config;

    private final Context context;

    public LoaderGroupManager(
            @NonNull LoaderGroupConfig config,
            @NonNull Context context) {
        this.config = config;
        this.context = context;
        // Overwrites the pool, config holder, listener, strategy and executor already on config.
        // The listener shares the group lock, and the HTTP cache is left to ensureHttpCache.
        this.config.setConnectionPool(new ConnectionPool())
                .setConfigHolder(
                        new LoaderConfigHolder(context,
                                               config.getGroupName()))
                .setListener(new ScenarioContextRepository(
                        config.getLock()))
                .setDownloadStrategy(new DefaultDownloadStrategy(context,
                                                                 config.getGroupName()))
                .setExecutor(createExecutor());
    }

    private String cacheKey(@NonNull ResourceUrl resource,
                            @NonNull URL url) {
        return resource.getUrl() + "_" + url.toString();
    }

    private ExecutorService createExecutor() {
        // Backed by an unbounded LinkedBlockingQueue.
        return ExecutorFactory.newExecutor(new LinkedBlockingQueue<>());
    }

    private Cache createHttpCache() {
        File cacheDir = StoragePaths.Companion.getHttpCacheDir(context,
                                                               config.getGroupName());
        // OkHttp's Cache takes its maximum size in bytes: 100 * 1024 = 102400 bytes.
        return new Cache(cacheDir,
                         100 * 1024L);
    }

    /**
     * Cache for HTTP GET operation.
     */
    private void ensureHttpCache() {
        // Only the first call creates a cache. A cache set beforehand is kept, and after this the
        // location and size never change.
        if (config.getHttpCache() == null) {
            // Auto create the HTTP cache if not provided.
            Cache cache = createHttpCache();
            LoggerProvider.getLogger()
                    .infoFormat(TAG,
                                "Http cache initialized in directory[%s] with size[%d] for loader group[%s]. Http cache location or size will remain unaffected from now on.",
                                cache.directory().getAbsoluteFile(),
                                cache.maxSize(),
                                config.getGroupName());
            config.setHttpCache(cache);
        }
    }

    /**
     * <p>Override/set config in this loader group.
     * Caller is responsible to provide the config for this group.
     * </p>
     */
    public synchronized void setConfig(@NonNull LoaderConfig config) {
        // Annotations do not stop null at runtime, so the check stays.
        if (config == null) {
            LoggerProvider.getLogger()
                    .error(TAG,
                           "setConfig() called with null config.");
            throw new LoaderIllegalArgumentException(
                    "Cannot update with null configuration.");
        }

        // check for the same name, group name
        if (!config.getGroupName()
                .equals(this.config.getGroupName())) {
            LoggerProvider.getLogger()
                    .errorFormat(TAG,
                                 "setConfig() actual group name(%s) != expected group name(%s).",
                                 config.getGroupName(),
                                 this.config.getGroupName());
            throw new LoaderIllegalArgumentException(
                    "Config object doesn't belong to this loader group. Call currentConfig() to get the current config object for this loader group.");
        }

        // The holder stores a new DefaultLoaderConfig built from the argument, not the caller's
        // object.
        this.config.getConfigHolder()
                .setConfig(config);
    }

    /**
     * <p>Gets the Factory addressable by the given identifiers. If none found, creates and returns
     * a new
     * factory. The Factory can then be used to create downloadable tasks.
     * </p>
     */
    @NonNull
    public synchronized LoaderTaskFactory getFactory(
            @NonNull ResourceUrl resource,
            @NonNull URL certificateUrl) {
        if (resource == null || certificateUrl == null) {
            LoggerProvider.getLogger()
                    .error(TAG,
                           "resourceUrl or certificateUrl is null.");
            throw new LoaderIllegalArgumentException(
                    "resourceUrl or certificateUrl cannot be null.");
        }

        // The factory keeps this new ResourceUrl, not the caller's instance.
        ResourceUrl copy = new ResourceUrl(resource);
        // Must run before any factory exists, because tasks read the HTTP cache from config when
        // they build their HttpFetcher.
        ensureHttpCache();
        String cacheKey = cacheKey(copy,
                                   certificateUrl);
        LoaderTaskFactory factory = factories.get(cacheKey);
        if (factory == null) {
            LoggerProvider.getLogger()
                    .debugFormat(TAG,
                                 "Creating a new task factory for loader group[%s] and caching with key[%s].",
                                 config.getGroupName(),
                                 cacheKey);
            factory = new DownloadTaskFactory(
                    config,
                    copy,
                    certificateUrl);
            factories.put(cacheKey,
                          factory);
        }
        return factory;
    }

    /**
     * <p>Gets the latest config that is effective for this loader group.
     * </p>
     */
    @NonNull
    public LoaderConfig currentConfig() {
        // Returns a fresh object each call; edits take effect only through setConfig.
        return this.config.getConfigHolder()
                .currentConfig();
    }
}
