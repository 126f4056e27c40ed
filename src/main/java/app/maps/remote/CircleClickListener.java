/*
 * Binder-capable callback that receives the clicked circle as a Circle interface.
 */
package app.maps.remote;

import android.os.IInterface;

import internal.Circle;

public interface CircleClickListener extends IInterface {
    void onCircleClick(Circle circle);
}
