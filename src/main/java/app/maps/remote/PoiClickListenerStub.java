/*
 * Receiving side of the point of interest click callback. Unlike the binder-based listeners here,
 * code 1 reads a parcelled PointOfInterest by value through its CREATOR before calling onPoiClick;
 * other codes return false.
 */
package app.maps.remote;

import android.os.Parcel;

import internal.BinderStub;
import internal.ParcelHelper;
import options.PointOfInterest;

public abstract class PoiClickListenerStub extends BinderStub implements PoiClickListener {

    public PoiClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPoiClickListener");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onPoiClick(ParcelHelper.readParcelable(data, PointOfInterest.CREATOR));
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }

}
