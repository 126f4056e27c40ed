/*
 * Builds a new pass-through interceptor for each InterceptorType. Unlisted constants throw
 * IllegalArgumentException, and a null type throws NullPointerException.
 */
package network;

import androidx.annotation.NonNull;

public class InterceptorFactory {
	public LoggingInterceptor createInterceptor(@NonNull InterceptorType type) {
		switch(type) {
		case CALL:
			return new CallInterceptor();
		case NETWORK:
			return new NetworkInterceptor();

		default:
			throw new IllegalArgumentException("Unknown logging interceptor type: " + type);
		}
	}
}
