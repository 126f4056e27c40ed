/*
 * Holds the protocol version constant, V1, that serves as the default.
 */
package analytics2;

public final class Defaults {
  public static final ProtocolVersion DEFAULT_PROTOCOL = ProtocolVersion.V1;
}
