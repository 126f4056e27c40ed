/*
 * Declares camera update builders reached over Binder. Each takes coordinates, bounds or sizes and
 * returns an ObjectWrapper handle to the update rather than a local object, the same handle type
 * that MapDelegate.moveCamera and animateCamera accept.
 */
package app.maps.remote;

import android.os.IInterface;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dynamic.ObjectWrapper;

public interface CameraUpdateFactory extends IInterface {

    @NonNull
    ObjectWrapper newLatLngBoundsWithSize(@NonNull LatLngBounds bounds, int width);

    @NonNull
    ObjectWrapper newLatLngZoom(@NonNull LatLng latLng, float zoom);

    @NonNull
    ObjectWrapper newLatLngBoundsWithSizeAndPadding(@NonNull LatLngBounds bounds, int width, int height, int padding);


    @NonNull
    ObjectWrapper newCameraPosition(@NonNull CameraPosition cameraPosition);
}
