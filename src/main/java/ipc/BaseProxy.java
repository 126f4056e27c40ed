/*
 * Client-side base for Binder proxies. Subclasses build a request with newRequestParcel, which
 * writes the interface token first, and then pass it to transact. transact always recycles the
 * request. On failure it recycles the response and rethrows; on success it hands the response to
 * the caller, who must recycle it.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {
	private final String descriptor;
	private final IBinder remote;

	protected BaseProxy(IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	protected final Parcel newRequestParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(this.descriptor);
		return parcel;
	}

	protected final Parcel transact(int id, Parcel request) throws RemoteException {
		Parcel response = Parcel.obtain();
		try {
			this.remote.transact(id, request, response, 0);
			// readException rethrows any exception that the remote side wrote into the reply, so
			// remote failures surface here.
			response.readException();
		} catch(RuntimeException | RemoteException e) {
			response.recycle();
			throw e;
		} finally {
			request.recycle();
		}
		return response;
	}
}
