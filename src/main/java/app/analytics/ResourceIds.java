/*
 * Holds three consecutive integer resource identifiers as compile-time constants.
 */
package app.analytics;

public final class ResourceIds {
	public static final int RESOURCE_ID_FIRST = 2131689623;
	public static final int RESOURCE_ID_SECOND = 2131689624;
	public static final int RESOURCE_ID_THIRD = 2131689625;
}
