/*
 * Holds the upload settings of one tag behind chained setters that return this. A second
 * constructor copies every setting from another config but takes the tag as a parameter, so
 * TagSettings can hand out copies of a stored config under any tag. Interceptor, proxy and region
 * are always null. App name and version are looked up from ContextRegistry on each call, so they
 * are null until a context is registered.
 */
package analytics.upload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.Proxy;
import java.net.URL;

import analytics2.AnalyticsConfig;
import analytics2.Defaults;
import analytics2.ProtocolVersion;
import appcontext.ContextRegistry;
import network.CheckMode;
import network.PendingResultSource;
import okhttp3.Interceptor;

/**
 * The upload config of one tag. The app name, version and details describe the app that
 * registered its context.
 */
public class AnalyticsConfigImpl implements AnalyticsConfig {
    private final String tag;
    private URL url;
    private String endpoint;
    private String userAgent;
    private String apiKey;
    private boolean debugEnabled;
    /**
     * Defaults: 3 retries, batches of 100, one thread, and 30 for each timeout. The timeouts'
     * units are set by whoever reads them.
     */
    private int retryCount = 3;
    private int maxRetries;
    /**
     * DispatcherImpl takes max(1, batchSize). A value of 0 or below set here still loads one log
     * per round, and 100 loads up to 100.
     */
    private int batchSize = 100;
    private int threadCount = 1;
    private int connectTimeout = 30;
    private long readTimeout = 30;
    private long writeTimeout = 30;
    private PendingResultSource compression;
    private ProtocolVersion protocolVersion = Defaults.DEFAULT_PROTOCOL;
    private CheckMode headers = CheckMode.NO_CHECK;

    AnalyticsConfigImpl(@NonNull String tag) {
        this.tag = tag;
    }

    /**
     * The cast requires the source to be an AnalyticsConfigImpl; any other AnalyticsConfig throws
     * ClassCastException. Fields are assigned, not cloned, so the copy refers to the same URL,
     * compression and protocol objects as the source.
     */
    AnalyticsConfigImpl(@NonNull AnalyticsConfig source, @NonNull String tag) {
        this.tag = tag;
        // Every field except tag is taken from the source. A default config copied under tag "x"
        // therefore reports "x" from getTag().
        AnalyticsConfigImpl from = (AnalyticsConfigImpl) source;
        this.url = from.url;
        this.endpoint = from.endpoint;
        this.userAgent = from.userAgent;
        this.apiKey = from.apiKey;
        this.debugEnabled = from.debugEnabled;
        this.retryCount = from.retryCount;
        this.maxRetries = from.maxRetries;
        this.batchSize = from.batchSize;
        this.threadCount = from.threadCount;
        this.connectTimeout = from.connectTimeout;
        this.readTimeout = from.readTimeout;
        this.writeTimeout = from.writeTimeout;
        this.compression = from.compression;
        this.protocolVersion = from.protocolVersion;
        this.headers = from.headers;
    }

    @NonNull
    @Override
    public String getTag() {
        return tag;
    }

    @Nullable
    @Override
    public Interceptor getInterceptor() {
        // No interceptor is added to the upload client by this config.
        return null;
    }

    @NonNull
    @Override
    public AnalyticsConfig setUrl(@NonNull URL url) {
        this.url = url;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setEndpoint(@NonNull String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    @Nullable
    @Override
    public Proxy getProxy() {
        // No proxy is configured here.
        return null;
    }

    @Nullable
    @Override
    public String getRegion() {
        // No region is configured here.
        return null;
    }

    @Nullable
    @Override
    public URL getUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public boolean isEnabled() {
        // Reports the flag written by setDebugEnabled.
        return debugEnabled;
    }

    @Nullable
    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public int getBatchSize() {
        return batchSize;
    }

    @Override
    public int getThreadCount() {
        return threadCount;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public long getReadTimeout() {
        return readTimeout;
    }

    @Override
    public long getWriteTimeout() {
        return writeTimeout;
    }

    @Nullable
    @Override
    public PendingResultSource getCompression() {
        return compression;
    }

    @NonNull
    @Override
    public ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    @NonNull
    @Override
    public CheckMode getHeaders() {
        return headers;
    }

    @Nullable
    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getAppName() {
        // The context is read anew on every call, so the name follows whatever context is
        // currently registered.
        Context context = ContextRegistry.getInstance().getContext();
        return context == null ? null : context.getPackageName();
    }

    @Override
    public String getAppVersion() {
        Context context = ContextRegistry.getInstance().getContext();
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 request plain package info. An unknown package yields null rather than an
            // exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getAppDetails() {
        // Built from the OS release string and the device model, joined as "Android <release>;
        // <model>".
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }

    @NonNull
    @Override
    public AnalyticsConfig setUserAgent(@NonNull String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Setters store values as given, with no range checks. Any bounds are applied by the code that
     * reads them.
     */
    @NonNull
    @Override
    public AnalyticsConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setCompression(@NonNull PendingResultSource compression) {
        this.compression = compression;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setProtocolVersion(@NonNull ProtocolVersion protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setHeaders(@NonNull CheckMode headers) {
        this.headers = headers;
        return this;
    }

    @NonNull
    @Override
    public AnalyticsConfig setApiKey(@NonNull String apiKey) {
        this.apiKey = apiKey;
        return this;
    }
}
