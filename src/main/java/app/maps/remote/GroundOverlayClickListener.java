/*
 * Binder-capable callback that receives the clicked ground overlay as a GroundOverlay interface.
 */
package app.maps.remote;

import android.os.IInterface;

import internal.GroundOverlay;

public interface GroundOverlayClickListener extends IInterface {
    void onGroundOverlayClick(GroundOverlay groundOverlay);
}
