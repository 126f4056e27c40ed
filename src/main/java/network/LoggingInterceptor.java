/*
 * Subtype of OkHttp's Interceptor that InterceptorFactory returns; it adds no members.
 */
package network;

import okhttp3.Interceptor;

public interface LoggingInterceptor extends Interceptor {
}
