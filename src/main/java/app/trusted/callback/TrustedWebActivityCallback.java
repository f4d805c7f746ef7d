/*
 * Passes a named callback with an optional Bundle between processes through a binder. On the
 * receiving side, Stub.onTransact unpacks the parcel into onCallback. On the calling side, Proxy
 * packs the same fields in the same order: interface token, name, an int flag, then the bundle
 * only when the flag is 1. The two sides must change together. The descriptor string links
 * queryLocalInterface, the interface token and the INTERFACE_TRANSACTION reply, so all of its
 * copies must stay identical.
 */
package app.trusted.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface; transaction 2 delivers a named callback with optional arguments.
 */
public interface TrustedWebActivityCallback extends IInterface {

    void onCallback(String callbackName, Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements TrustedWebActivityCallback {

        public static TrustedWebActivityCallback asInterface(IBinder iBinder) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("android.support.customtabs.trusted.ITrustedWebActivityCallback");
            // An in-process implementation found under the descriptor is used directly and its
            // calls skip parceling. A null lookup or an object of another type is wrapped in a
            // Proxy that goes through transact.
            return (localInterface == null || !(localInterface instanceof TrustedWebActivityCallback)) ? new Proxy(iBinder) : (TrustedWebActivityCallback) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle args;
            // Only transaction 2 reaches onCallback. INTERFACE_TRANSACTION answers with the
            // descriptor string, and any other code goes to Binder's default handling.
            if (code != 2) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("android.support.customtabs.trusted.ITrustedWebActivityCallback");
                return true;
            }
            // enforceInterface checks the token Proxy wrote first. The reads then follow Proxy's
            // write order (string, flag int, bundle), and reading out of order would misparse the
            // parcel.
            data.enforceInterface("android.support.customtabs.trusted.ITrustedWebActivityCallback");
            String callbackName = data.readString();
            // A flag of 0 means the caller passed null, so onCallback receives null. Any nonzero
            // flag means a bundle follows in the parcel.
            if (data.readInt() != 0) {
                args = Bundle.CREATOR.createFromParcel(data);
            } else {
                args = null;
            }
            onCallback(callbackName, args);
            // This lets the caller's reply.readException return normally. It is not reached if
            // onCallback throws.
            reply.writeNoException();
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TrustedWebActivityCallback {
            /**
             * The remote binder that every call goes through. asBinder returns it, so the proxy
             * can be passed on unchanged.
             */
            private IBinder binder;

            Proxy(IBinder iBinder) {
                binder = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return binder;
            }

            // Mirrors Stub.onTransact: transaction 2 with the name and an optional bundle
            @Override
            public void onCallback(String callbackName, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The finally block recycles both pooled parcels on every path, including when
                // transact or readException throws.
                try {
                    data.writeInterfaceToken("android.support.customtabs.trusted.ITrustedWebActivityCallback");
                    data.writeString(callbackName);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call: transact waits for the other side's reply
                    // before readException inspects it.
                    binder.transact(2, data, reply, 0);
                    // This rethrows an exception that the remote side wrote into the reply, so
                    // remote failures surface to the caller here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
