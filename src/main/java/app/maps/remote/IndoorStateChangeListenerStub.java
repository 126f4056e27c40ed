/*
 * Receiving side of the indoor state callback. Code 1 calls onIndoorBuildingFocused with no
 * arguments. Code 2 reads a strong binder, wraps it through IndoorLevelStub and calls
 * onIndoorLevelActivated.
 */
package app.maps.remote;

import android.os.Parcel;

import internal.BinderStub;
import internal.IndoorLevelStub;

public abstract class IndoorStateChangeListenerStub extends BinderStub implements IndoorStateChangeListener {

    public IndoorStateChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnIndoorStateChangeListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                this.onIndoorBuildingFocused();
                break;
            case 2:
                this.onIndoorLevelActivated(IndoorLevelStub.asInterface(data.readStrongBinder()));
                break;
            default:
                return false;
        }


        // Runs after either handled case. The default branch returns first, so unknown codes leave
        // the reply untouched.
        reply.writeNoException();
        return true;
    }

}
