/*
 * Binder-capable callback that receives the clicked polyline as a Polyline interface.
 */
package app.maps.remote;

import android.os.IInterface;

import internal.Polyline;

public interface PolylineClickListener extends IInterface {
    void onPolylineClick(Polyline polyline);
}
