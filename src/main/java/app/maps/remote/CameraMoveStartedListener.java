/*
 * Binder-capable callback that takes one int reason when camera movement starts.
 */
package app.maps.remote;

import android.os.IInterface;

public interface CameraMoveStartedListener extends IInterface {
    void onCameraMoveStarted(int reason);
}
