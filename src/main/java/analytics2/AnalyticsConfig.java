/*
 * Declares the settings of one tagged analytics config. These cover where uploads go (URL,
 * endpoint, proxy, region) and how they are sent (timeouts, retries, batch size, thread count,
 * compression, protocol version, headers, interceptor). They also cover identity values: API key,
 * user agent, app name, version and details.
 */
package analytics2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.Proxy;
import java.net.URL;

import network.CheckMode;
import network.PendingResultSource;

import okhttp3.Interceptor;

public interface AnalyticsConfig extends Tagged {
  @Nullable
  Interceptor getInterceptor();

  @NonNull
  AnalyticsConfig setUrl(@NonNull URL url);

  @NonNull
  AnalyticsConfig setEndpoint(@NonNull String endpoint);

  @Nullable
  Proxy getProxy();

  @Nullable
  String getRegion();

  @Nullable
  URL getUrl();

  @Nullable
  String getEndpoint();

  boolean isEnabled();

  @Nullable
  String getUserAgent();

  int getRetryCount();

  int getBatchSize();

  int getThreadCount();

  /**
   * The connect timeout is an int while the read and write timeouts are long; this interface fixes
   * no unit for them.
   */
  int getConnectTimeout();

  long getReadTimeout();

  long getWriteTimeout();

  @Nullable
  PendingResultSource getCompression();

  /**
   * Declared non-null, as is getHeaders; Defaults.DEFAULT_PROTOCOL names V1.
   */
  @NonNull
  ProtocolVersion getProtocolVersion();

  @NonNull
  CheckMode getHeaders();

  @Nullable
  String getApiKey();

  @Nullable
  String getAppName();

  @Nullable
  String getAppVersion();

  @Nullable
  String getAppDetails();

  @NonNull
  AnalyticsConfig setUserAgent(@NonNull String userAgent);

  @NonNull
  AnalyticsConfig setRetryCount(int retryCount);

  @NonNull
  AnalyticsConfig setMaxRetries(int maxRetries);

  @NonNull
  AnalyticsConfig setBatchSize(int batchSize);

  @NonNull
  AnalyticsConfig setThreadCount(int threadCount);

  @NonNull
  AnalyticsConfig setConnectTimeout(int connectTimeout);

  @NonNull
  AnalyticsConfig setReadTimeout(long readTimeout);

  @NonNull
  AnalyticsConfig setWriteTimeout(long writeTimeout);

  @NonNull
  AnalyticsConfig setCompression(@NonNull PendingResultSource compression);

  @NonNull
  AnalyticsConfig setProtocolVersion(@NonNull ProtocolVersion protocolVersion);

  @NonNull
  AnalyticsConfig setDebugEnabled(boolean enabled);

  @NonNull
  AnalyticsConfig setHeaders(@NonNull CheckMode headers);

  @NonNull
  AnalyticsConfig setApiKey(@NonNull String apiKey);
}
