package session;

import androidx.annotation.NonNull;

import actionlog.ActionLogSender;

/**
 * Creates the sender through which one client instance hands its logs to the session.
 */
public class SessionFactory {
    @NonNull
    public ActionLogSender createSender(@NonNull SessionManager manager) {
        return new ActionLogSender(manager);
    }
}
