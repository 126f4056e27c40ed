/*
 * Receiving side of a Binder callback: incoming transaction code 1 carries no arguments and goes
 * to onCameraMove, which subclasses implement, followed by a no-exception reply; any other code
 * returns false as unhandled.
 */
package app.maps.remote;

import android.os.Parcel;

import internal.BinderStub;

public abstract class CameraMoveListenerStub extends BinderStub implements CameraMoveListener {

    public CameraMoveListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onCameraMove();
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }

}
