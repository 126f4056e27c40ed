/*
 * Receiving side of a polyline click callback. On code 1 it reads a strong binder, converts it
 * with PolylineStub.asInterface, calls onPolylineClick and then writes a no-exception reply; other
 * codes return false.
 */
package app.maps.remote;

import android.os.Parcel;

import internal.BinderStub;
import internal.PolylineStub;

public abstract class PolylineClickListenerStub extends BinderStub implements PolylineClickListener {

    public PolylineClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPolylineClickListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onPolylineClick(PolylineStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }

}
