package appcontext;

import android.content.Context;

/**
 * Holds the application context that the client's parts share. The name of who registered it is
 * not kept.
 */
public final class ContextRegistry {
    private static final ContextRegistry INSTANCE = new ContextRegistry();

    private Context context;

    private ContextRegistry() {
    }

    public static ContextRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context, String owner) {
        this.context = context;
    }

    public synchronized Context getContext() {
        return context;
    }
}
