/*
 * Server-side base for Binder stubs. onTransact checks the interface token for codes up to
 * 0xffffff and lets Binder handle higher system codes. Every code that is not already handled goes
 * to onRequest, which subclasses override and which returns false by default.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseStub extends Binder implements IInterface {
	protected BaseStub(String descriptor) {
		this.attachInterface(this, descriptor);
	}

	protected boolean onRequest(int id, Parcel request, Parcel response, int flags) {
		return false;
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}

	@Override
	public final boolean onTransact(int id, Parcel request, Parcel response, int flags) throws RemoteException {
		if(id <= 0xffffff) {
			// enforceInterface throws SecurityException when the caller's token does not match
			// this stub's descriptor.
			request.enforceInterface(this.getInterfaceDescriptor());
		} else if(super.onTransact(id, request, response, flags)) {
			return true;
		}

		return this.onRequest(id, request, response, flags);
	}
}
