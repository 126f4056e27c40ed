/*
 * Binder-capable callback that receives the marker whose info window was clicked, as a
 * MarkerDelegate.
 */
package app.maps.remote;

import android.os.IInterface;

import internal.MarkerDelegate;

public interface InfoWindowClickListener extends IInterface {
    void onInfoWindowClick(MarkerDelegate marker);
}
