/*
 * Process-wide entry point that gates each analytics operation on a started state and a valid tag.
 * The singleton begins terminated, and start(Context) builds the shared UploadContext and clears
 * that flag. After that, config access, opt-in and opt-out, and creation of trackers and
 * dispatchers become available. Trackers and dispatchers also need the tag to be opted in, and
 * each one is a new object bound to the shared component and its tag. The public methods that
 * touch state are synchronized on the singleton, so the checks and the component they read are
 * seen consistently across threads.
 */
package analytics2;

import analytics.upload.DispatcherImpl;
import analytics.upload.KeyManager;
import analytics.upload.LogEncryptor;
import analytics.upload.OptOutTask;
import analytics.upload.ResponseParser;
import analytics.upload.Serializer;
import analytics.upload.TagProvider;
import analytics.upload.TagSettings;
import analytics.upload.TrackerImpl;
import analytics.upload.Transport;
import analytics.upload.UploadContext;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalArgumentException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;

import core.CoreVersion;

import okhttp3.ConnectionPool;

import storage.PayloadStore;

public class Analytics {
  private static final String TAG = "Analytics";
  
  /**
   * Created eagerly, and the constructor is private, so getInstance always returns this same
   * object.
   */
  private static final Analytics INSTANCE = new Analytics();
  
  /**
   * Built by start and shared by every tracker, dispatcher and opt-out task created afterwards; it
   * is null until start runs.
   */
  private UploadContext component;
  
  /**
   * Starts true, so every guarded method throws until start succeeds. Nothing in this class sets
   * it back to true, so start can succeed at most once.
   */
  private boolean terminated = true;
  
  @NonNull
  private String defaultTag() {
    return "Unknown";
  }
  
  /**
   * Accepts one or more letters, digits, hyphens, underscores or dots. "app-1.beta_2" passes, "my
   * app" fails on the space, and the empty string fails because the pattern needs at least one
   * character; null is rejected before matching.
   */
  private boolean isValidTag(@Nullable String tag) {
    if (tag == null) {
      return false;
    }
    return tag.matches("^[-0-9a-zA-Z_.]+$");
  }
  
  private Analytics() {}
  
  public static Analytics getInstance() {
    return INSTANCE;
  }
  
  @NonNull
  public synchronized AnalyticsConfig getConfig() {
    if (terminated) {
      AnalyticsLogger.getInstance().error(TAG, "Trying to get current config on terminated Analytics.");
      throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
    }
    return this.component.getConfigManager().getConfig();
  }

  @NonNull
  public synchronized AnalyticsConfig getConfigForTag(@NonNull String tag) {
    if (terminated) {
      AnalyticsLogger.getInstance().error(TAG, "Trying to get current config on terminated Analytics.");
      throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
    }
    if (!isValidTag(tag)) {
      AnalyticsLogger.getInstance().errorFormat(TAG, "Trying to get current config for invalid tag: [%s].",
          tag);
      throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
    }
    return this.component.getConfigManager().getConfigForTag(tag);
  }
  
  @NonNull
  public synchronized Dispatcher getDispatcher(@NonNull String tag) {
    if (terminated) {
      AnalyticsLogger.getInstance().error(TAG,
          "Trying to get dispatcher instance on terminated Analytics.");
      throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
    }
    if (!isValidTag(tag)) {
      AnalyticsLogger.getInstance().errorFormat(TAG,
          "Trying to get dispatcher instance with invalid tag: [%s].", tag);
      throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
    }
    if (!component.getOptInStore().isOptedIn(tag)) {
      AnalyticsLogger.getInstance().error(TAG,
          "Trying to get tracker instance on opted-out Analytics.");
      throw new AnalyticsIllegalStateException("Analytics opted-out. Call optIn()/optIn(String) "
          + "first.");
    }
    return new DispatcherImpl(component, tag);
  }
  
  /**
   * Unguarded, so callers can query it before start without getting an exception.
   */
  public synchronized boolean isTerminated() {
    return this.terminated;
  }
  
  /**
   * Records the opt-in in the shared store that getTracker and getDispatcher consult, so a tag
   * must be opted in here before either will hand out an instance for it.
   */
  public synchronized void optIn(@NonNull String tag) {
    if (terminated) {
      AnalyticsLogger.getInstance().error(TAG, "Trying to opt in on terminated Analytics.");
      throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
    }
    if (!isValidTag(tag)) {
      AnalyticsLogger.getInstance().errorFormat(TAG, "Trying to opt in for invalid tag: [%s].", tag);
      throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
    }
    component.getOptInStore().setOptedIn(tag, true);
    AnalyticsLogger.getInstance().infoFormat(TAG, "Analytics opted in for tag, [%s].", tag);
  }
  
  /**
   * Not synchronized itself; the lock is taken by optOut(String), which applies the same checks to
   * the "Unknown" tag.
   */
  public void optOut() {
    optOut(defaultTag());
  }
  
  public synchronized void optOut(@NonNull String tag) {
    if (terminated) {
      AnalyticsLogger.getInstance().error(TAG, "Trying to opt out on terminated Analytics.");
      throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
    }
    if (!isValidTag(tag)) {
      AnalyticsLogger.getInstance().errorFormat(TAG, "Trying to opt out for invalid tag: [%s].", tag);
      throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
    }
    // The task gets the shared component and the tag, and is handed to the component's task runner
    // instead of being run here.
    component.getTaskRunner().enqueue(
        new OptOutTask(component, tag)
    );
    // The opt-out task is queued before the opted-out state is stored.
    component.getOptInStore().setOptedIn(tag, false);
    AnalyticsLogger.getInstance().infoFormat(TAG, "Analytics opted out for tag, [%s].", tag);
  }

  public synchronized void setConfig(@NonNull AnalyticsConfig config) {
    if (terminated) {
      AnalyticsLogger.getInstance().error(TAG, "Trying to set config on terminated Analytics.");
      throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
    }
    // The @NonNull annotation is not enforced at run time, so a null config is rejected explicitly
    // here instead of reaching the config manager.
    if (config == null) {
      AnalyticsLogger.getInstance().error(TAG, "setConfig() called with null config.");
      throw new AnalyticsIllegalArgumentException("Cannot update with null configuration.");
    }
    this.component.getConfigManager().setConfig(config);
  }
  
  /**
   * Drops the configs set per tag, so every tag uses the default config again.
   */
  public synchronized void resetConfigs() {
    if (terminated) {
      AnalyticsLogger.getInstance().error(TAG, "Trying to reset configs on terminated Analytics.");
      throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
    }
    this.component.getConfigManager().resetConfigs();
  }

  public synchronized void start(@NonNull Context context) {
    if (!terminated) {
      AnalyticsLogger.getInstance().error(TAG, "Repetitive initialization attempted.");
      throw new AnalyticsIllegalStateException("Already initialized. start(Context) can be "
          + "called only once.");
    }
    if (context == null) {
      AnalyticsLogger.getInstance().error(TAG, "context passed on during initialization is null.");
      throw new AnalyticsIllegalArgumentException("Application's context cannot be null.");
    }
    terminated = false;

    // Using the application context keeps the payload store from holding on to the caller's own
    // context, such as an activity.
    Context ctx = context.getApplicationContext();

    // Payloads are stored through an encryptor that has its own KeyManager. Every collaborator of
    // the component is created fresh here.
    LogEncryptor encryptor = new LogEncryptor(new KeyManager());
    component = new UploadContext()
        .setConnectionPool(new ConnectionPool())
        .setTagSettings(new TagSettings(defaultTag()))
        .setPayloadStore(new PayloadStore(ctx, encryptor))
        .setResponseParser(new ResponseParser())
        .setSerializer(new Serializer())
        .setTransport(new Transport())
        .setTagProvider(new TagProvider(defaultTag()));

    AnalyticsLogger.getInstance().info(TAG, "Analytics started.");
    AnalyticsLogger.getInstance().infoFormat(TAG, "Analytics version (%s), Core version (%s).",
        AnalyticsVersion.getVersion(), CoreVersion.getVersion());
  }
  
  @NonNull
  public synchronized Tracker getTracker(@NonNull String tag) {
    if (terminated) {
      AnalyticsLogger.getInstance().error(TAG,
          "Trying to get tracker instance on terminated Analytics.");
      throw new AnalyticsIllegalStateException("Already terminated. Call start(Context) first.");
    }
    if (!isValidTag(tag)) {
      AnalyticsLogger.getInstance().errorFormat(TAG,
          "Trying to get tracker instance with invalid tag: [%s].", tag);
      throw new AnalyticsIllegalArgumentException("Invalid tag. Must match, ^[-0-9a-zA-Z_.]+$");
    }
    if (!component.getOptInStore().isOptedIn(tag)) {
      AnalyticsLogger.getInstance().error(TAG,
          "Trying to get tracker instance on opted-out Analytics.");
      throw new AnalyticsIllegalStateException("Analytics opted-out. Call optIn()/optIn(String) "
          + "first.");
    }
    return new TrackerImpl(component, tag);
  }
}
