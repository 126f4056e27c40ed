/*
 * Holds the per-group shared objects that a group's tasks read: executor, HTTP cache, connection
 * pool, lock, listener, config holder and download strategy. Setters return this so construction
 * can chain them, as LoaderGroupManager does. Every field except the name and lock starts null,
 * and the getters return whatever was last set.
 */
package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;

import core.DownloadStrategy;
import group.GroupNameProvider;
import okhttp3.Cache;
import okhttp3.ConnectionPool;

/**
 * <p>Configurations for LoaderGroup. It includes the following:
 * <ul>
 * <li>An executor.</li>
 * <li>An HTTP cache.</li>
 * <li>An HTTP connection pool.</li>
 * <li>A lock which act as a monitor.</li>
 * <li>A listener that newly created tasks of this group are registered with.</li>
 * <li>A config holder.</li>
 * <li>A download strategy.</li>
 * </ul>
 * </p>
 */
public class LoaderGroupConfig implements GroupNameProvider {

    /**
     * Fixed at construction; LoaderGroupManager.setConfig compares it against an incoming config's
     * group name.
     */
    private final String groupName;

    private LoaderConfigHolder configHolder;

    /**
     * Null until set; LoaderGroupManager creates one lazily on the first getFactory call.
     */
    private Cache httpCache;

    private ConnectionPool connectionPool;

    /**
     * Created once per instance and never replaced, so every holder of this config synchronizes on
     * the same monitor; LoaderGroupManager hands it to the listener it creates.
     */
    private final Object lock = new Object();

    private ScenarioContextRepository listener;

    private DownloadStrategy downloadStrategy;

    private ExecutorService executor;

    public LoaderGroupConfig(String groupName) {
        this.groupName = groupName;
    }

    @Nullable
    public DownloadStrategy getDownloadStrategy() {
        return downloadStrategy;
    }

    @Nullable
    public LoaderConfigHolder getConfigHolder() {
        return configHolder;
    }

    @Nullable
    public Cache getHttpCache() {
        return httpCache;
    }

    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

    @NonNull
    public Object getLock() {
        return lock;
    }

    @Nullable
    public ScenarioContextRepository getListener() {
        return listener;
    }

    @Nullable
    public ExecutorService getExecutor() {
        return executor;
    }

    @NonNull
    @Override
    public String getGroupName() {
        return groupName;
    }

    /**
     * Each setter replaces the previous value, including with null, and returns this for chaining.
     */
    @NonNull
    public LoaderGroupConfig setExecutor(@Nullable ExecutorService executor) {
        this.executor = executor;
        return this;
    }

    @NonNull
    public LoaderGroupConfig setConfigHolder(@Nullable LoaderConfigHolder configHolder) {
        this.configHolder = configHolder;
        return this;
    }

    @NonNull
    public LoaderGroupConfig setListener(@Nullable ScenarioContextRepository listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    public LoaderGroupConfig setHttpCache(@Nullable Cache httpCache) {
        this.httpCache = httpCache;
        return this;
    }

    @NonNull
    public LoaderGroupConfig setConnectionPool(@Nullable ConnectionPool connectionPool) {
        this.connectionPool = connectionPool;
        return this;
    }

    @NonNull
    public LoaderGroupConfig setDownloadStrategy(@Nullable DownloadStrategy downloadStrategy) {
        this.downloadStrategy = downloadStrategy;
        return this;
    }
}
