/*
 * The two protocol versions a config can select; Defaults names V1.
 */
package analytics2;

public enum ProtocolVersion {
  V1,
  V2;
}
