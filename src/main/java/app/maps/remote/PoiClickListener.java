/*
 * Binder-capable callback that receives a clicked point of interest as a PointOfInterest value.
 */
package app.maps.remote;

import android.os.IInterface;

import options.PointOfInterest;

public interface PoiClickListener extends IInterface {
    void onPoiClick(PointOfInterest pointOfInterest);

}
