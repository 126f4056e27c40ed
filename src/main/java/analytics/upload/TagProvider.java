package analytics.upload;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

/**
 * The tags that are opted in; a tag starts opted out. The default tag names logs that come with no
 * tag of their own.
 */
public class TagProvider {
    private final String defaultTag;
    private final Set<String> optedIn = new HashSet<>();

    public TagProvider(@NonNull String defaultTag) {
        this.defaultTag = defaultTag;
    }

    public synchronized boolean isOptedIn(@NonNull String tag) {
        return optedIn.contains(tag);
    }

    public synchronized void setOptedIn(@NonNull String tag, boolean optIn) {
        if (optIn) {
            optedIn.add(tag);
        } else {
            optedIn.remove(tag);
        }
    }
}
