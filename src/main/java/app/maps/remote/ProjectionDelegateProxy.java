/*
 * Calling side of the projection delegate. Each method fills a parcel from obtainParcel, sends it
 * with transact under code 1, 2 or 3, decodes the reply and then recycles it. getVisibleRegion
 * sends no arguments. fromScreenLocation writes a wrapper and reads back a parcelled LatLng, and
 * toScreenLocation does the reverse, writing a parcelled LatLng and reading a strong binder.
 */
package app.maps.remote;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import dynamic.ObjectWrapper;
import internal.BinderProxy;
import internal.ParcelHelper;
import options.VisibleRegion;

public final class ProjectionDelegateProxy extends BinderProxy implements ProjectionDelegate {

    /**
     * Package-private, so instances are created only within this package from a remote binder
     * already held.
     */
    ProjectionDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final LatLng fromScreenLocation(ObjectWrapper screenLocation) {
        Parcel _data = this.obtainParcel();
        ParcelHelper.writeObjectWrapper(_data, screenLocation);
        Parcel _reply = this.transact(1, _data);
        LatLng _result = ParcelHelper.readParcelable(_reply, LatLng.CREATOR);
        _reply.recycle();
        return _result;
    }

    @Override
    public final VisibleRegion getVisibleRegion() {
        Parcel _data = this.obtainParcel();
        Parcel _reply = this.transact(3, _data);
        VisibleRegion _result = ParcelHelper.readParcelable(_reply, VisibleRegion.CREATOR);
        _reply.recycle();
        return _result;
    }

    @Override
    public final ObjectWrapper toScreenLocation(LatLng latLng) {
        Parcel _data = this.obtainParcel();
        ParcelHelper.writeParcelable(_data, latLng);
        Parcel _reply = this.transact(2, _data);
        ObjectWrapper _result = ObjectWrapper.Stub.asInterface(_reply.readStrongBinder());
        _reply.recycle();
        return _result;
    }
}
