package app.download;

import android.content.Context;

import androidx.annotation.NonNull;

import core.DefaultLoaderConfig;
import group.GroupNameProvider;
import loader.LoaderConfig;

/**
 * <p>Manages config for {@code LoaderGroup}.
 * </p>
 */
public class LoaderConfigHolder implements GroupNameProvider {

    private final Context context;

    private final String groupName;

    /**
     * Guarded by this holder's monitor; both accessors are synchronized.
     */
    private LoaderConfig config;

    /**
     * Only DefaultLoaderConfig is supported: both currentConfig and setConfig cast to it, so any
     * other LoaderConfig type throws ClassCastException.
     */
    public LoaderConfigHolder(@NonNull Context context,
                              @NonNull String groupName) {
        this.context = context;
        this.groupName = groupName;
    }

    @NonNull
    @Override
    public String getGroupName() {
        return groupName;
    }

    /**
     * <p>Gets the current config. If none was set, returns a new default config for this group.
     * </p>
     */
    @NonNull
    public synchronized LoaderConfig currentConfig() {
        // The default is not stored, so every call before setConfig builds a new one.
        if (this.config == null) {
            // no config set yet, create a default one.
            LoaderConfig assetConfig = new DefaultLoaderConfig(context,
                                                               groupName);
            return assetConfig;
        }
        // Return new object to avoid mutation.
        LoaderConfig copy = new DefaultLoaderConfig((DefaultLoaderConfig) this.config);
        return copy;
    }

    /**
     * <p>Sets the new config for this loader group.
     * </p>
     */
    public synchronized void setConfig(@NonNull LoaderConfig config) {
        // assumption: checked earlier if config belongs to this group.
        this.config = new DefaultLoaderConfig((DefaultLoaderConfig) config);
    }
}
