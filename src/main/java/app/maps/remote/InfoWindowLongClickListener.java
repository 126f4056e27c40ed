/*
 * Binder-capable callback that receives the marker whose info window was long-clicked, as a
 * MarkerDelegate.
 */
package app.maps.remote;

import android.os.IInterface;

import internal.MarkerDelegate;

public interface InfoWindowLongClickListener extends IInterface {

    void onInfoWindowLongClick(MarkerDelegate marker);

}
