/*
 * Binder-capable callback with a single no-argument method for canceled camera movement.
 */
package app.maps.remote;

import android.os.IInterface;

public interface CameraMoveCanceledListener extends IInterface {
    void onCameraMoveCanceled();
}
