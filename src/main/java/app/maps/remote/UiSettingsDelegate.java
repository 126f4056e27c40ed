/*
 * Declares map UI toggles reached over Binder: one getter, isMyLocationButtonEnabled, and ten
 * boolean setters for buttons, controls and gestures. Every setter declares RemoteException and
 * the getter does not, so only setter calls force checked exception handling.
 */
package app.maps.remote;

import android.os.IInterface;
import android.os.RemoteException;

public interface UiSettingsDelegate extends IInterface {

    boolean isMyLocationButtonEnabled();

    void setMyLocationButtonEnabled(boolean enabled)
            throws RemoteException;

    void setIndoorLevelPickerEnabled(boolean enabled)
            throws RemoteException;

    void setAllGesturesEnabled(boolean enabled)
            throws RemoteException;

    void setScrollGesturesEnabledDuringRotate(boolean enabled)
            throws RemoteException;

    void setZoomControlsEnabled(boolean enabled)
            throws RemoteException;

    void setRotateGesturesEnabled(boolean enabled)
            throws RemoteException;

    void setScrollGesturesEnabled(boolean enabled)
            throws RemoteException;

    void setTiltGesturesEnabled(boolean enabled)
            throws RemoteException;

    void setZoomGesturesEnabled(boolean enabled)
            throws RemoteException;

    void setMapToolbarEnabled(boolean enabled)
            throws RemoteException;
}
