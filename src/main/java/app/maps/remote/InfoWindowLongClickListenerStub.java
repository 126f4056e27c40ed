/*
 * Receiving side of the info window long-click callback. On transaction code 1 it reads a strong
 * binder, converts it with MarkerDelegateStub.asInterface, calls onInfoWindowLongClick and then
 * writes a no-exception reply; other codes return false.
 */
package app.maps.remote;

import android.os.Parcel;

import internal.BinderStub;
import internal.MarkerDelegateStub;

public abstract class InfoWindowLongClickListenerStub extends BinderStub implements InfoWindowLongClickListener {

    public InfoWindowLongClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowLongClickListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onInfoWindowLongClick(MarkerDelegateStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }

}
