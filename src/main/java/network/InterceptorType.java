/*
 * Selects which interceptor InterceptorFactory builds: call or network.
 */
package network;

public enum InterceptorType {
	CALL,
	NETWORK
}
