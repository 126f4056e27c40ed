/*
 * OkHttp interceptor that proceeds with the unchanged request and returns its response untouched.
 */
package network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NetworkInterceptor implements LoggingInterceptor {
	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		return chain.proceed(chain.request());
	}
}
