/*
 * Binder-capable callback with three methods, for drag start, drag and drag end, each receiving a
 * MarkerDelegate.
 */
package app.maps.remote;

import android.os.IInterface;

import internal.MarkerDelegate;

public interface MarkerDragListener extends IInterface {

    void onMarkerDragStart(MarkerDelegate marker);

    void onMarkerDrag(MarkerDelegate marker);

    void onMarkerDragEnd(MarkerDelegate marker);
}
