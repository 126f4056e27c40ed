/*
 * Three constants: no check, soft failure, or hard failure.
 */
package network;

public enum CheckMode {
	NO_CHECK,
	SOFT_FAIL,
	HARD_FAIL
}
