/*
 * Binder-capable location source: activate takes a change listener, and deactivate takes no
 * arguments.
 */
package app.maps.remote;

import android.os.IInterface;

public interface LocationSource extends IInterface {
    void activate(OnLocationChangedListener listener);

    void deactivate();
}
