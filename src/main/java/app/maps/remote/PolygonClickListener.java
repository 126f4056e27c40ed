/*
 * Binder-capable callback that receives the clicked polygon as a Polygon interface.
 */
package app.maps.remote;

import android.os.IInterface;

import internal.Polygon;

public interface PolygonClickListener extends IInterface {
    void onPolygonClick(Polygon polygon);

}
