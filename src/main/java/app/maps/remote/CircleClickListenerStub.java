/*
 * Receiving side of a circle click callback. On code 1 it reads a strong binder, converts it with
 * CircleStub.asInterface, calls onCircleClick and writes a no-exception reply; other codes return
 * false.
 */
package app.maps.remote;

import android.os.Parcel;

import internal.BinderStub;
import internal.CircleStub;

public abstract class CircleClickListenerStub extends BinderStub implements CircleClickListener {

    public CircleClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCircleClickListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onCircleClick(CircleStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }

}
