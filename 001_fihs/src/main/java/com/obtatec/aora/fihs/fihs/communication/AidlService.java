/*
 * Defines a two-method binder interface that asks a remote service, by app id, for a client id and
 * for a list of message bodies, together with the Stub/Proxy pair that carries those calls between
 * processes. Callers get an implementation from Stub.asInterface. In the same process this is the
 * local object; otherwise it is a Proxy that writes the interface token and the string argument
 * into a Parcel, transacts with a numeric code and reads the reply. On the serving side,
 * onTransact checks the token, dispatches on the code to the subclass's method and writes a
 * no-exception marker and then the result.
 */
package com.obtatec.aora.fihs.fihs.communication;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface AidlService extends IInterface  {

	public String getClientId(String appId) throws RemoteException ;

	public List getMessageBody(String appId) throws RemoteException ;

	public abstract static class Stub extends Binder implements AidlService  {

		/**
		 * Interface token written by the proxy and checked by enforceInterface; both processes
		 * must use exactly this string or the call is rejected.
		 */
		private static final String DESCRIPTOR = "com.jinli.c2u.communication.AidlService";

		/**
		 * Transaction codes must match the remote implementation; 1 is the first user code,
		 * IBinder.FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_getClientId = 1;

		static final int TRANSACTION_getMessageBody = 2;

		public Stub() {
			// Registering under DESCRIPTOR is what lets queryLocalInterface return this object to
			// callers in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static AidlService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof AidlService))) {
				return (AidlService) iin;
			}
			// The binder belongs to another process, so calls are marshalled through a Proxy.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers descriptor queries from the framework with this interface's token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getClientId: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _result = getClientId(_arg0);
				// The no-exception marker must come before the result, because the proxy calls
				// readException before it reads the value.
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getMessageBody: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				List _result = getMessageBody(_arg0);
				reply.writeNoException();
				reply.writeList(_result);
				return true;
			}
			}
			// Any other code falls through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements AidlService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public String getClientId(String _arg0) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(_arg0);
					// Flags 0 make the call synchronous, so this blocks until the remote side has
					// written the reply.
					mRemote.transact(Stub.TRANSACTION_getClientId, _data, _reply,
							0);
					// Rethrows an exception that the remote side wrote in place of a result.
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List getMessageBody(String _arg0) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(_arg0);
					mRemote.transact(Stub.TRANSACTION_getMessageBody, _data,
							_reply, 0);
					_reply.readException();
					// The list is rebuilt with this class's loader, which is used for any
					// parcelable elements.
					_result = _reply.readArrayList(getClass().getClassLoader());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}
	}
}
