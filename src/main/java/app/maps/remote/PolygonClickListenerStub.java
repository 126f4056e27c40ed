/*
 * Receiving side of a polygon click callback. On code 1 it reads a strong binder, converts it with
 * PolygonStub.asInterface, calls onPolygonClick and then writes a no-exception reply; other codes
 * return false.
 */
package app.maps.remote;

import android.os.Parcel;

import internal.BinderStub;
import internal.PolygonStub;

public abstract class PolygonClickListenerStub extends BinderStub implements PolygonClickListener {

    public PolygonClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPolygonClickListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onPolygonClick(PolygonStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }

}
