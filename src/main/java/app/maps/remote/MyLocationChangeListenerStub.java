/*
 * Receiving side of the location change callback. Transaction code 1 reads a strong binder, wraps
 * it with ObjectWrapper.Stub.asInterface, calls onMyLocationChanged and writes a no-exception
 * reply; other codes return false.
 */
package app.maps.remote;

import android.os.Parcel;

import dynamic.ObjectWrapper;
import internal.BinderStub;

public abstract class MyLocationChangeListenerStub extends BinderStub
        implements MyLocationChangeListener {

    public MyLocationChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onMyLocationChanged(ObjectWrapper.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }

}
