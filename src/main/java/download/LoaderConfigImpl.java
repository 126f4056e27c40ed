/*
 * Fluent wrapper around a CoreConfig. Each setter passes its value to the same-named CoreConfig
 * setter, turns a LoaderIllegalArgumentException into a DataLoaderIllegalArgumentException that
 * keeps the cause, and returns this so calls can be chained. The wrapped object is exposed by
 * getLoaderConfig, which DataLoaderImpl.setConfig reads in order to apply the values to the loader
 * group.
 */
package download;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException;

import dataloader.DataLoaderLogger;
import dataloader.LoaderConfig;

import loader.CoreConfig;

import network.ErrorPolicy;

public class LoaderConfigImpl implements LoaderConfig {
    private static final String LOG_TAG = "e";

    /**
     * The constructor stores the reference it is given without copying, so every setter mutates
     * that same CoreConfig instance.
     */
    private final CoreConfig config;

    public LoaderConfigImpl(@NonNull CoreConfig config) {
        this.config = config;
    }

    @NonNull
    @Override
    public LoaderConfig setAppId(@NonNull String appId) {
        try {
            // No validation happens in this layer; whether an appId is acceptable is decided
            // entirely by CoreConfig.setAppId.
            this.config.setAppId(appId);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "Failed to set appId.");
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Failed to set appId. Error: %s", e.getMessage());
            // The logged message is short; the CoreConfig error text goes to debug logging and
            // stays reachable through getCause.
            throw new DataLoaderIllegalArgumentException("Failed to set appId.", e);
        }
        return this;
    }

    @NonNull
    @Override
    public LoaderConfig setAppName(@NonNull String appName) {
        try {
            // Same pattern as setAppId: CoreConfig validates, and a rejection surfaces as
            // DataLoaderIllegalArgumentException.
            this.config.setAppName(appName);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "Failed to set appName.");
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Failed to set appName. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set appName.", e);
        }
        return this;
    }

    @NonNull
    @Override
    public LoaderConfig setAppVersion(@NonNull String appVersion) {
        try {
            this.config.setAppVersion(appVersion);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "Failed to set appVersion.");
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Failed to set appVersion. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set appVersion.", e);
        }
        return this;
    }

    @NonNull
    @Override
    public LoaderConfig setDownloadDirPath(@NonNull String downloadDirPath) {
        try {
            // The directory path is passed through as given; any checks on it happen inside
            // CoreConfig.
            this.config.setDownloadDirPath(downloadDirPath);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "Failed to set downloadDirPath.");
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Failed to set downloadDirPath. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set downloadDirPath.", e);
        }
        return this;
    }

    @NonNull
    @Override
    public LoaderConfig setHttpTimeoutSec(int httpTimeoutSec) {
        try {
            // No range check on the timeout here; which values are rejected, such as zero or
            // negative numbers, is up to CoreConfig.
            this.config.setHttpTimeoutSec(httpTimeoutSec);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "Failed to set httpTimeoutSec.");
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Failed to set httpTimeoutSec. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set httpTimeoutSec.", e);
        }
        return this;
    }

    @NonNull
    @Override
    public CoreConfig getLoaderConfig() {
        // Returns the live wrapped object, so changes made through it are visible through this
        // wrapper as well.
        return this.config;
    }

    @NonNull
    @Override
    public String getName() {
        return this.config.getName();
    }

    @NonNull
    @Override
    public String toString() {
        // Combines this class's simple name with CoreConfig's own string form.
        return this.getClass().getSimpleName() + ": LoaderConfig=" + this.config.toString();
    }

    @NonNull
    @Override
    public LoaderConfig setCacheUpdateCheckPolicy(@NonNull ErrorPolicy errorPolicy) {
        try {
            // Follows the same pattern as the other setters, delegating validation of the policy
            // to CoreConfig.
            this.config.setCacheUpdateCheckPolicy(errorPolicy);
        } catch (LoaderIllegalArgumentException e) {
            DataLoaderLogger.getLogger().error(LOG_TAG, "Failed to set cacheUpdateCheckPolicy.");
            DataLoaderLogger.getLogger().debugf(LOG_TAG, "Failed to set cacheUpdateCheckPolicy. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set cacheUpdateCheckPolicy.", e);
        }
        return this;
    }
}
