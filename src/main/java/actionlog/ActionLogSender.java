/*
 * Drives the analytics service held by a SessionManager from action-log batches. sendBatch turns
 * each log group of a batch into a per-group analytics config and keeps a copy of the batch, which
 * dispatch, setEnabledForAll and enable later read. Single payloads go through send or sendAndWait
 * to the tracker for one group id. Every public method locks on this sender, and the calls that
 * reach the analytics service first check that it has started and otherwise only log a warning. A
 * disabled flag, true from construction, blocks dispatch and makes sendBatch pass
 * Integer.MAX_VALUE instead of each group's maxLogCount until enable or enableAndSend clears it.
 */
package actionlog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.draratro.csx.quiver.analytics.exception.AnalyticsException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalArgumentException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;

import analytics2.AnalyticsConfig;
import analytics2.ExceptionCallback;
import analytics2.ProtocolVersion;
import auth.Credential;
import auth.LogSink;
import auth.NamedSink;
import network.CheckMode;
import session.SessionManager;
import logging.Logger;
import util.Strings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ActionLogSender {
    private static final String TAG = "a";
    @VisibleForTesting
    final SessionManager service;
    @VisibleForTesting
    final CompletionCallback sendCallback;
    private final CompletionCallback dispatchCallback;
    private ActionLogState state;
    /**
     * Copy of the last batch given to sendBatch; it is null until then, and in that case
     * copyPendingBatch returns an empty batch.
     */
    private ActionLogBatch pendingBatch;
    // Disable on default.
    private boolean disabled = true;

    public ActionLogSender(SessionManager service) {
        this.service = service;
        sendCallback = new CompletionCallback("send");
        dispatchCallback = new CompletionCallback("dispatch");
        state = null;
    }

    /**
     * Returns a fresh copy, so a caller's iteration is unaffected if sendBatch later replaces the
     * stored batch; with no stored batch it yields an empty, disabled one.
     */
    public ActionLogBatch copyPendingBatch() {
        synchronized (this) {
            if (pendingBatch != null) {
                return new ActionLogBatch(pendingBatch);
            } else {
                return new ActionLogBatch();
            }
        }
    }

    /**
     * Acts only when currently disabled, and re-applies the stored batch so each group's limit
     * changes from Integer.MAX_VALUE to its maxLogCount. If nothing was stored yet, the empty copy
     * still resets the service configs and stores an empty batch.
     */
    public void enable() {
        synchronized (this) {
            if (disabled) {
                disabled = false;
                sendBatch(copyPendingBatch());
            }
        }
    }

    public void dispatch() {
        synchronized (this) {
            if (service.isStarted()) {
                if (disabled) {
                    Logger.getInstance().info(TAG, "Force disabled upload state does not dispatching ActionLog.");
                    return;
                }
                Logger.getInstance().debug(TAG, "Dispatching ActionLog");
                try {
                    // Both catches sit outside the loop, so an exception for one group ends the
                    // loop and later groups are not dispatched on that call.
                    List<ActionLogBatch.LogGroup> logGroups = copyPendingBatch().getLogGroups();
                    for (ActionLogBatch.LogGroup logGroup : logGroups) {
                        service.getAnalytics().getDispatcher(logGroup.getLogGroupId()).dispatch(dispatchCallback);
                    }
                } catch (AnalyticsIllegalArgumentException e) {
                    Logger.getInstance().warn(TAG, "Invalid logGroupId", e);
                } catch (AnalyticsIllegalStateException e) {
                    Logger.getInstance().warn(TAG, "ActionLogUtil service not started");
                }
            } else {
                Logger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    public void disable() {
        synchronized (this) {
            disabled = true;
        }
    }

    public boolean isDisabled() {
        synchronized (this) {
            return disabled;
        }
    }

    /**
     * Flushes the group's tracker and blocks until the StoreWaiter is released while still holding
     * this sender's lock, so every other method of this sender waits until the flush finishes.
     */
    public void sendAndWait(@NonNull String logGroupId) throws InterruptedException {
        synchronized (this) {
            if (service.isStarted()) {
                StoreWaiter storeWaiter = new StoreWaiter();
                service.getAnalytics().getTracker(logGroupId).flush(storeWaiter);
                storeWaiter.await();
            } else {
                Logger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * Passes one JSON string to the given group's tracker; sendCallback only logs the outcome, so
     * later failures appear only in the log.
     */
    public void send(String jsonPayload, String logGroupId) {
        synchronized (this) {
            if (service.isStarted()) {
                Logger.getInstance().debug(TAG, "Sending ActionLog");
                try {
                    service.getAnalytics().getTracker(logGroupId).track(jsonPayload, sendCallback);
                } catch (AnalyticsIllegalArgumentException e) {
                    Logger.getInstance().warn(TAG, "Invalid logGroupId", e);
                } catch (AnalyticsIllegalStateException e) {
                    Logger.getInstance().warn(TAG, "Does not log because unknown logGroupId. [" + logGroupId + "]");
                }
            } else {
                Logger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    public void sendBatch(ActionLogBatch batch) {
        synchronized (this) {
            if (service.isStarted()) {
                // These three calls run once per batch, ahead of the per-group configs set in the
                // loop; the default config is read and set back before resetConfigs is called.
                AnalyticsConfig defaultConfig = service.getAnalytics().getConfig();
                service.getAnalytics().setConfig(defaultConfig);
                service.getAnalytics().resetConfigs();
                pendingBatch = new ActionLogBatch(batch);
                List<ActionLogBatch.LogGroup> logGroups = batch.getLogGroups();
                for (ActionLogBatch.LogGroup logGroup : logGroups) {
                    AnalyticsConfig config = service.getAnalytics().getConfigForTag(logGroup.getLogGroupId());
                    LogSink authentication = batch.getAuthentication();
                    String authenticationType = authentication != null ? authentication.getType() : null;
                    // A type that Strings.isEmpty reports as empty becomes "Unknown" and reaches
                    // the default branch; that group still gets every setting below except the
                    // protocol version and the user-agent or compression value.
                    if (Strings.isEmpty(authenticationType)) {
                        authenticationType = "Unknown";
                    }
                    switch (authenticationType) {
                        // The type string chooses the cast, so a sink reporting this type must be
                        // a NamedSink, and one reporting "Authorization" must be a Credential.
                        case "X-CSX-APIKEY":
                            config.setUserAgent(((NamedSink) authentication).getValue());
                            config.setProtocolVersion(ProtocolVersion.V1);
                            break;
                        case "Authorization":
                            config.setCompression(new FutureAdapter((Credential) authentication));
                            config.setProtocolVersion(ProtocolVersion.V2);
                            break;
                        default:
                            Logger.getInstance().error(TAG, authenticationType + " is an unsupported authentication type");
                            break;
                    }
                    // Values go to setters with different names: the group name to setEndpoint,
                    // the endpoint to setApiKey, maxLogCount to setBatchSize, maxBytes to
                    // setWriteTimeout, priority to setMaxRetries, batchSize to setRetryCount,
                    // maxBatchBytes to setReadTimeout and intervalSeconds to setThreadCount.
                    config.setEndpoint(batch.getGroupName())
                            .setApiKey(batch.getEndpoint())
                            .setDebugEnabled(batch.isEnabled())
                            .setHeaders(CheckMode.NO_CHECK)
                            // In the force disabled state the maximum value is used.
                            .setBatchSize(disabled ? Integer.MAX_VALUE : logGroup.getMaxLogCount())
                            .setWriteTimeout(logGroup.getMaxBytes())
                            .setMaxRetries(logGroup.getPriority())
                            .setRetryCount(logGroup.getBatchSize())
                            .setReadTimeout(logGroup.getMaxBatchBytes())
                            .setThreadCount(logGroup.getIntervalSeconds());
                    try {
                        // A malformed URL throws before setConfig, so that group's config is never
                        // handed to the analytics service, while the remaining groups are still
                        // processed.
                        if (!Strings.isEmpty(logGroup.getUrl())) {
                            // Setting URL.
                            config.setUrl(new URL(logGroup.getUrl()));
                        }
                        service.getAnalytics().setConfig(config);
                    } catch (MalformedURLException e) {
                        Logger.getInstance().error(TAG, "Failed to set endpoint", e);
                    } finally {
                        // Runs on every iteration, even after a bad URL. With zero log groups it
                        // never runs, but the batch is also stored before the loop.
                        pendingBatch = new ActionLogBatch(batch);
                    }
                }
            } else {
                Logger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * Opts every group of the stored batch in or out; before any sendBatch the copy has no groups,
     * and nothing happens.
     */
    public void setEnabledForAll(boolean enabled) {
        synchronized (this) {
            if (service.isStarted()) {
                if (enabled) {
                    List<ActionLogBatch.LogGroup> logGroups = copyPendingBatch().getLogGroups();
                    for (ActionLogBatch.LogGroup logGroup : logGroups) {
                        service.getAnalytics().optIn(logGroup.getLogGroupId());
                    }
                } else {
                    List<ActionLogBatch.LogGroup> logGroups = copyPendingBatch().getLogGroups();
                    for (ActionLogBatch.LogGroup logGroup : logGroups) {
                        service.getAnalytics().optOut(logGroup.getLogGroupId());
                    }
                }
            } else {
                Logger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    public void setEnabled(String logGroupId, boolean enabled) {
        synchronized (this) {
            if (service.isStarted()) {
                if (enabled) {
                    service.getAnalytics().optIn(logGroupId);
                } else {
                    service.getAnalytics().optOut(logGroupId);
                }
            } else {
                Logger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * Unlike enable, this always applies the given batch. It clears the flag first so sendBatch
     * uses each group's maxLogCount, and the flag stays cleared even if the service has not
     * started.
     */
    public void enableAndSend(@NonNull ActionLogBatch batch) {
        synchronized (this) {
            disabled = false;
            sendBatch(batch);
        }
    }

    /**
     * One instance is shared by all send calls and another by all dispatch calls. Each result is
     * logged as completed, and a warning with the exception's cause is added only when a non-null
     * exception arrives.
     */
    private static class CompletionCallback implements ExceptionCallback {
        private final String name;

        public CompletionCallback(String name) {
            this.name = name;
        }

        @Override
        public void onResult(@Nullable AnalyticsException e) {
            Logger.getInstance().debug(TAG, "ActionLog " + name + " completed");
            if (e != null) {
                Logger.getInstance().warn(TAG, "ActionLog " + name + " failed", e.getCause());
            }
        }
    }
}
