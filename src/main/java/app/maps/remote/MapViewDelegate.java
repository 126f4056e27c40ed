/*
 * Declares a view delegate reached over Binder. getView returns an ObjectWrapper handle rather
 * than a View, onCreate requires a non-null Bundle, and getMapAsync takes an OnMapReadyCallback
 * instead of returning a map.
 */
package app.maps.remote;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import dynamic.ObjectWrapper;

public interface MapViewDelegate extends IInterface {

    @NonNull
    ObjectWrapper getView();

    void onCreate(@NonNull Bundle savedInstanceState)
            throws RemoteException;

    void getMapAsync(OnMapReadyCallback onMapReadyCallback)
            throws RemoteException;

    void onResume()
            throws RemoteException;

    void onPause()
            throws RemoteException;

    void onDestroy()
            throws RemoteException;
}
