/*
 * Asks a remote creator over Binder for a barcode detector. getDetector writes the object wrapper
 * and the options, then sends transaction 1. It turns the binder in the reply into a
 * DetectorProxy, or returns null when the reply holds no binder.
 */
package app.collect;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import ipc.BaseProxy;

public final class DetectorClientProxy extends BaseProxy implements DetectorCreator {
    public DetectorClientProxy(IBinder remote, String descriptor, int kind) {
        super(remote, descriptor, kind);
    }

    public final DetectorProxy getDetector(IObjectWrapper wrapper, FlaggedValue options) throws RemoteException {
        DetectorProxy detectorProxy;
        Parcel data = obtainData();
        ParcelHelper.writeBinder(data, wrapper);
        // The 1 marks the options parcelable as present ahead of its fields; options must be
        // non-null because its writeToParcel is called directly.
        data.writeInt(1);
        options.writeToParcel(data, 0);
        Parcel reply = transact(data, 1);
        IBinder readStrongBinder = reply.readStrongBinder();
        if (readStrongBinder == null) {
            detectorProxy = null;
        } else {
            // A binder from this process answers with its local object, which is used as-is; a
            // remote one is wrapped in a new proxy.
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetector");
            if (queryLocalInterface instanceof DetectorProxy) {
                detectorProxy = (DetectorProxy) queryLocalInterface;
            } else {
                detectorProxy = new DetectorProxy(readStrongBinder, "com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetector", 2);
            }
        }
        reply.recycle();
        return detectorProxy;
    }
}
