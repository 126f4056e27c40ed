/*
 * Binder-capable callback for a focused building and for an activated IndoorLevel.
 */
package app.maps.remote;

import android.os.IInterface;

import internal.IndoorLevel;

public interface IndoorStateChangeListener extends IInterface {

    void onIndoorBuildingFocused();

    void onIndoorLevelActivated(IndoorLevel indoorLevel);

}
