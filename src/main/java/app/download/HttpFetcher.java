/*
 * Builds OkHttp requests for a download URL and runs them synchronously, adding optional caller
 * headers, optional cache control and a fixed User-Agent. The constructor configures one shared
 * client builder with interceptors, a connection pool, timeouts and an optional proxy. Each fetch
 * then sets the builder's cache to either the supplied cache or none, builds a fresh client and
 * records the new call under a lock. cancel() uses that lock to stop the most recently created
 * call.
 */
package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import api.DownloadConfig;
import header.HeaderBuilderFactory;
import network.InterceptorFactory;
import network.InterceptorType;
import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import util.DeviceInfo;

public class HttpFetcher {
    private final OkHttpClient.Builder clientBuilder;
    private final Object lock = new Object();
    private final Cache cache;

    /**
     * Holds only the most recently created call, so cancel() reaches that call alone.
     */
    private Call currentCall;
    private String userAgent;

    public HttpFetcher(@NonNull DownloadConfig downloadConfig, @NonNull ConnectionPool connectionPool, @NonNull Cache cache,
                @Nullable Interceptor networkInterceptor) {
        this.cache = cache;

        InterceptorFactory interceptorFactory = new InterceptorFactory();

        // The same configured seconds value is used for the connect, read and write timeouts.
        long timeout = downloadConfig.getTimeoutSeconds();
        clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(interceptorFactory.createInterceptor(InterceptorType.CALL))
                .addNetworkInterceptor(interceptorFactory.createInterceptor(InterceptorType.NETWORK))
                .connectionPool(connectionPool)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(downloadConfig.getTimeoutSeconds(), TimeUnit.SECONDS)
                .writeTimeout(downloadConfig.getTimeoutSeconds(), TimeUnit.SECONDS);

        if (downloadConfig.getProxy() != null) {
            clientBuilder.proxy(downloadConfig.getProxy());
        }

        // Network interceptors run in the order they are added: the factory's NETWORK interceptor
        // first, then this one, then the config's.
        if (networkInterceptor != null) {
            clientBuilder.addNetworkInterceptor(networkInterceptor);
        }

        if (downloadConfig.getInterceptor() != null) {
            clientBuilder.addNetworkInterceptor(downloadConfig.getInterceptor());
        }

        // Computed once here and reused as the User-Agent of every request this instance sends.
        userAgent = buildUserAgent(downloadConfig);
    }

    @NonNull
    private String buildUserAgent(@NonNull DownloadConfig downloadConfig) {
        return new HeaderBuilderFactory.Builder("DataLoader", DeviceInfo.get())
                .appVersion(downloadConfig.getAppVersion())
                .deviceId(downloadConfig.getDeviceId())
                .appName(downloadConfig.getAppName())
                .build()
                .toString();
    }

    @NonNull
    private Response execute(@NonNull String cacheKey, @Nullable Headers headers,
                             @Nullable CacheControl cacheControl, @Nullable Cache useCache) throws IOException {
        Request.Builder requestBuilder = new Request.Builder().url(cacheKey);

        if (headers != null) {
            requestBuilder.headers(headers);
        }

        // This comes after headers(), which replaces every header set so far, so any User-Agent in
        // the caller's headers is overwritten.
        requestBuilder.header("User-Agent", userAgent);

        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl);
        }

        Call call;
        // The builder is shared and mutable, so setting the cache and building happen under the
        // lock to keep concurrent fetches from mixing caches; a null cache builds a client with no
        // HTTP cache.
        synchronized (lock) {
            call = currentCall = clientBuilder
                    .cache(useCache)
                    .build()
                    .newCall(requestBuilder.build());
        }

        // Executed outside the lock so that cancel() can reach the running call.
        return call.execute();
    }

    @NonNull
    public Response fetchCached(@NonNull String cacheKey, @Nullable Headers headers, @Nullable CacheControl cacheControl)
            throws IOException {
        return execute(cacheKey, headers, cacheControl, cache);
    }

    public void cancel() {
        synchronized (lock) {
            if (currentCall != null) {
                currentCall.cancel();
            }
        }
    }

    @NonNull
    public Response fetchUncached(@NonNull String cacheKey, @Nullable Headers headers, @Nullable CacheControl cacheControl)
            throws IOException {
        // Passing a null cache means the response is neither read from nor stored in the shared
        // cache.
        return execute(cacheKey, headers, cacheControl, null);
    }
}
