package session;

import androidx.annotation.NonNull;

import analytics2.Analytics;
import appcontext.ContextRegistry;

/**
 * The process-wide session of the action-log client: it starts the Analytics engine once, on the
 * registered application context, and hands it to the senders.
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private Analytics analytics;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize() {
        if (analytics == null) {
            Analytics engine = Analytics.getInstance();
            if (engine.isTerminated()) {
                engine.start(ContextRegistry.getInstance().getContext());
            }
            analytics = engine;
        }
    }

    public synchronized boolean isInitialized() {
        return analytics != null;
    }

    public synchronized boolean isStarted() {
        return analytics != null && !analytics.isTerminated();
    }

    @NonNull
    public synchronized Analytics getAnalytics() {
        return analytics;
    }
}
