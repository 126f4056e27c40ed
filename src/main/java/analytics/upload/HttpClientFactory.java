/*
 * Builds the HTTP pieces that uploads use from an AnalyticsConfig: a user-agent string from the
 * app fields, and an OkHttpClient on a connection pool the caller supplies. The client gets a call
 * interceptor, a network interceptor and uniform timeouts. When the config supplies them, it also
 * gets a proxy and an extra network interceptor.
 */
package analytics.upload;

import androidx.annotation.NonNull;

import analytics2.AnalyticsConfig;
import analytics2.AnalyticsVersion;
import header.HeaderBuilderFactory;
import network.InterceptorFactory;
import network.InterceptorType;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class HttpClientFactory {

    @NonNull
    public String buildUserAgent(@NonNull AnalyticsConfig analyticsConfig) {
        // The library name is fixed and the version comes from AnalyticsVersion, so only the app
        // name, version and details vary between configs.
        HeaderBuilderFactory headerBuilderFactory = new HeaderBuilderFactory
                .Builder("Analytics", AnalyticsVersion.getVersion())
                .appName(analyticsConfig.getAppName())
                .appVersion(analyticsConfig.getAppVersion())
                .appDetails(analyticsConfig.getAppDetails())
                .build();

        return headerBuilderFactory.toString();
    }

    @NonNull
    public OkHttpClient createHttpClient(@NonNull AnalyticsConfig config, @NonNull ConnectionPool pool) {

        InterceptorFactory interceptorFactory = new InterceptorFactory();

        // Connect, write and read timeouts all use the config's connect timeout, read as seconds;
        // a value of 10 gives each phase 10 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(interceptorFactory.createInterceptor(InterceptorType.CALL))
                .addNetworkInterceptor(interceptorFactory.createInterceptor(InterceptorType.NETWORK))
                .connectionPool(pool)
                .connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                .writeTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.getConnectTimeout(), TimeUnit.SECONDS);

        if (config.getProxy() != null) {
            builder.proxy(config.getProxy());
        }

        if (config.getInterceptor() != null) {
            // It is added after the built-in network interceptor, so OkHttp runs it second on each
            // network request.
            builder.addNetworkInterceptor(config.getInterceptor());
        }

        return builder.build();
    }
}
