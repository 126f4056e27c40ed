/*
 * Converts between map coordinates and screen positions over Binder. Screen positions travel as
 * ObjectWrapper handles, while LatLng and VisibleRegion travel as parcelled values.
 */
package app.maps.remote;

import android.os.IInterface;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import dynamic.ObjectWrapper;
import options.VisibleRegion;

public interface ProjectionDelegate extends IInterface {

    @NonNull
    LatLng fromScreenLocation(@NonNull ObjectWrapper screenLocation);

    @NonNull
    VisibleRegion getVisibleRegion();

    @NonNull
    ObjectWrapper toScreenLocation(@NonNull LatLng latLng);

}
