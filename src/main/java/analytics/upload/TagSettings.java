package analytics.upload;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import analytics2.AnalyticsConfig;

/**
 * The default upload config and the configs set per tag. A config handed out is a copy: a change
 * to it counts only once it is set back.
 */
public class TagSettings {
    private final String defaultTag;
    private AnalyticsConfigImpl defaultConfig;
    private final Map<String, AnalyticsConfigImpl> configs = new HashMap<>();

    public TagSettings(@NonNull String defaultTag) {
        this.defaultTag = defaultTag;
        this.defaultConfig = new AnalyticsConfigImpl(defaultTag);
    }

    @NonNull
    public synchronized AnalyticsConfig getConfig() {
        return new AnalyticsConfigImpl(defaultConfig, defaultTag);
    }

    /**
     * The tag's own config, else a copy of the default under the tag.
     */
    @NonNull
    public synchronized AnalyticsConfig getConfigForTag(@NonNull String tag) {
        AnalyticsConfigImpl config = configs.get(tag);
        return new AnalyticsConfigImpl(config != null ? config : defaultConfig, tag);
    }

    public synchronized void setConfig(@NonNull AnalyticsConfig config) {
        AnalyticsConfigImpl copy = new AnalyticsConfigImpl(config, config.getTag());
        if (defaultTag.equals(config.getTag())) {
            defaultConfig = copy;
        } else {
            configs.put(config.getTag(), copy);
        }
    }

    /**
     * Drops the configs set per tag, so every tag uses the default again.
     */
    public synchronized void resetConfigs() {
        configs.clear();
    }
}
