/*
 * Receiving side of a Binder callback. Transaction code 1 reads one int from the incoming parcel,
 * passes it to onCameraMoveStarted and then writes a no-exception reply; other codes return false.
 */
package app.maps.remote;

import android.os.Parcel;

import internal.BinderStub;

public abstract class CameraMoveStartedListenerStub extends BinderStub implements CameraMoveStartedListener {

    public CameraMoveStartedListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onCameraMoveStarted(data.readInt());
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }

}
