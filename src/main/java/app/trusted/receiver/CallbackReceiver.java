/*
 * Sends (int, Bundle) results to onResult, possibly from another process, by parceling a binder
 * rather than the object itself. Writing the original to a parcel lazily creates a LocalStub and
 * writes its binder. The copy that CREATOR rebuilds wraps that binder as an IResultReceiver, so
 * its sendResult reaches the original's LocalStub. The LocalStub then runs onResult directly or
 * posts it to the handler.
 */
package app.trusted.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.os.IResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Parcelable receiver of (int, Bundle) results; delivers them to onResult, through the handler
 * if one is set, and across processes through a binder.
 */
@SuppressLint("BanParcelableUsage")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class CallbackReceiver implements Parcelable {
    /**
     * When true, sendResult delivers locally instead of through the binder. The only constructor
     * here sets it to false.
     */
    final boolean useHandler;
    final Handler handler;

    /**
     * Not final because writeToParcel assigns it lazily. It is null until either writeToParcel
     * creates a LocalStub or the parcel constructor reads one.
     */
    IResultReceiver callback;

    class LocalStub extends IResultReceiver.Stub {
        LocalStub() {
        }

        @Override
        public void send(int resultCode, Bundle resultData) {
            // With a handler, onResult runs on that handler's thread through CallbackRunnable.
            // Without one, it runs on whichever thread delivered send.
            if (handler != null) {
                handler.post(new CallbackRunnable(resultCode, resultData));
            } else {
                onResult(resultCode, resultData);
            }
        }
    }

    class CallbackRunnable implements Runnable {
        final Bundle resultData;
        final int resultCode;

        CallbackRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onResult(resultCode, resultData);
        }
    }

    CallbackReceiver(Parcel parcel) {
        useHandler = false;
        handler = null;
        // readStrongBinder returns the binder that writeToParcel wrote, and asInterface turns it
        // into a callable receiver.
        callback = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    /**
     * Subclasses override this. It only runs in the object whose LocalStub was parceled, not in
     * copies rebuilt from a parcel.
     */
    protected void onResult(int resultCode, Bundle resultData) {
    }

    public void sendResult(int resultCode, Bundle resultData) {
        if (useHandler) {
            if (handler != null) {
                handler.post(new CallbackRunnable(resultCode, resultData));
                return;
            } else {
                onResult(resultCode, resultData);
                return;
            }
        }
        // The field is read once into a local, so the null check and the send use the same
        // reference even if writeToParcel assigns the field concurrently.
        IResultReceiver callback = this.callback;
        if (callback != null) {
            // A failed remote send is swallowed, so the result is silently dropped, as it is when
            // callback is null.
            try {
                callback.send(resultCode, resultData);
            } catch (RemoteException unused) {
            }
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The lock ensures concurrent writes create only one LocalStub, so every parcel carries
        // the same binder.
        synchronized (this) {
            if (callback == null) {
                callback = new LocalStub();
            }
            // Only the binder is written. A reader therefore gets a reference back to this stub,
            // not a copy of its state.
            parcel.writeStrongBinder(callback.asBinder());
        }
    }

    public static final Parcelable.Creator<CallbackReceiver> CREATOR = new Parcelable.Creator<CallbackReceiver>() {
        @Override
        public CallbackReceiver createFromParcel(Parcel parcel) {
            return new CallbackReceiver(parcel);
        }

        @Override
        public CallbackReceiver[] newArray(int size) {
            return new CallbackReceiver[size];
        }
    };
}
