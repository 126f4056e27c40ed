package appcontext;

import android.content.Context;

/**
 * Holds the application context that the client's parts share, with the name of who registered
 * it.
 */
public final class ContextRegistry {
    private static final ContextRegistry INSTANCE = new ContextRegistry();

    private Context context;
    private String owner;

    private ContextRegistry() {
    }

    public static ContextRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context, String owner) {
        this.context = context;
        this.owner = owner;
    }

    public synchronized Context getContext() {
        return context;
    }
}
