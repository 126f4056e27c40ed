package logapi;

/**
 * Tags a log call for filtering; the queued events do not keep it.
 */
public interface Marker {
}
