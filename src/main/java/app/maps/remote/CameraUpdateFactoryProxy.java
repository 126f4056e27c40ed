/*
 * Calling side of the camera update factory. Each method writes its arguments into a parcel from
 * obtainParcel and sends it with transact under a fixed code. It then reads a strong binder from
 * the reply, wraps it as an ObjectWrapper and recycles the reply. The codes 7, 9, 10 and 11 and
 * the order in which arguments are written must match the remote implementation, because the
 * parcel carries values only, with no field names.
 */
package app.maps.remote;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dynamic.ObjectWrapper;
import internal.BinderProxy;
import internal.ParcelHelper;

public final class CameraUpdateFactoryProxy extends BinderProxy implements CameraUpdateFactory {

    /**
     * Package-private, so instances come only from code in this package that already holds the
     * remote binder.
     */
    CameraUpdateFactoryProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final ObjectWrapper newLatLngBoundsWithSize(LatLngBounds bounds, int width) {
        Parcel _data = this.obtainParcel();
        ParcelHelper.writeParcelable(_data, bounds);
        _data.writeInt(width);
        Parcel _reply = this.transact(10, _data);
        ObjectWrapper _result = ObjectWrapper.Stub.asInterface(_reply.readStrongBinder());
        // The wrapper is read before the reply is recycled; reading after recycling would touch a
        // pooled parcel.
        _reply.recycle();
        return _result;
    }

    @Override
    public final ObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
        Parcel _data = this.obtainParcel();
        ParcelHelper.writeParcelable(_data, latLng);
        _data.writeFloat(zoom);
        Parcel _reply = this.transact(9, _data);
        ObjectWrapper _result = ObjectWrapper.Stub.asInterface(_reply.readStrongBinder());
        _reply.recycle();
        return _result;
    }

    @Override
    public final ObjectWrapper newLatLngBoundsWithSizeAndPadding(LatLngBounds bounds, int width, int height, int padding) {
        Parcel _data = this.obtainParcel();
        ParcelHelper.writeParcelable(_data, bounds);
        // Width, height and padding are written in this order, and swapping them would go to the
        // remote side as different values with no error raised.
        _data.writeInt(width);
        _data.writeInt(height);
        _data.writeInt(padding);
        Parcel _reply = this.transact(11, _data);
        ObjectWrapper _result = ObjectWrapper.Stub.asInterface(_reply.readStrongBinder());
        _reply.recycle();
        return _result;
    }

    @Override
    public final ObjectWrapper newCameraPosition(CameraPosition cameraPosition) {
        Parcel _data = this.obtainParcel();
        ParcelHelper.writeParcelable(_data, cameraPosition);
        Parcel _reply = this.transact(7, _data);
        ObjectWrapper _result = ObjectWrapper.Stub.asInterface(_reply.readStrongBinder());
        _reply.recycle();
        return _result;
    }
}
