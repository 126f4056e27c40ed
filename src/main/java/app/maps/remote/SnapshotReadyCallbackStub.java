/*
 * Receiving side of the snapshot callback. Code 1 reads a Bitmap by value through its CREATOR and
 * calls onSnapshotReady. Code 2 reads a strong binder as an ObjectWrapper and calls
 * onSnapshotReadyWithBitmap.
 */
package app.maps.remote;

import android.graphics.Bitmap;
import android.os.Parcel;

import dynamic.ObjectWrapper;
import internal.BinderStub;
import internal.ParcelHelper;

public abstract class SnapshotReadyCallbackStub extends BinderStub implements SnapshotReadyCallback {

    public SnapshotReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                this.onSnapshotReady(ParcelHelper.readParcelable(data, Bitmap.CREATOR));
                break;
            case 2:
                this.onSnapshotReadyWithBitmap(ObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                break;
            default:
                return false;
        }

        // Shared by both handled cases; the default branch returns false before this point, so
        // unknown codes get no reply header.
        reply.writeNoException();
        return true;
    }

}
