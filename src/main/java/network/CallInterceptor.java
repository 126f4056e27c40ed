/*
 * OkHttp interceptor that proceeds with the unchanged request and returns its response as is.
 */
package network;

import java.io.IOException;

import okhttp3.Response;

public class CallInterceptor implements LoggingInterceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
		return chain.proceed(chain.request());
	}
}
