/*
 * Binder-capable callback that receives the location as an ObjectWrapper handle.
 */
package app.maps.remote;

import android.os.IInterface;

import dynamic.ObjectWrapper;

public interface MyLocationChangeListener extends IInterface {

    void onMyLocationChanged(ObjectWrapper location);
}
