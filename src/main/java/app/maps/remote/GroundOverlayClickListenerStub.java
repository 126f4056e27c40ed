/*
 * Receiving side of a ground overlay click callback. Transaction code 1 reads a strong binder,
 * turns it into a GroundOverlay through GroundOverlayStub.asInterface, calls onGroundOverlayClick
 * and then writes a no-exception reply; other codes return false.
 */
package app.maps.remote;

import android.os.Parcel;

import internal.BinderStub;
import internal.GroundOverlayStub;

public abstract class GroundOverlayClickListenerStub extends BinderStub implements GroundOverlayClickListener {

    public GroundOverlayClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnGroundOverlayClickListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onGroundOverlayClick(GroundOverlayStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }

}
