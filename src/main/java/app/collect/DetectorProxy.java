/*
 * Binder proxy for a remote barcode detector. detectBarcodes sends the image wrapper and the frame
 * metadata as transaction 1, then reads a BarcodeResult array from the reply.
 */
package app.collect;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import ipc.BaseProxy;

public final class DetectorProxy extends BaseProxy {
    public DetectorProxy(IBinder remote, String descriptor, int kind) {
        super(remote, descriptor, kind);
    }

    public final BarcodeResult[] detectBarcodes(IObjectWrapper wrapper, FrameMetadata metadata) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeBinder(data, wrapper);
        data.writeInt(1);
        metadata.writeToParcel(data, 0);
        Parcel reply = transact(data, 1);
        // createTypedArray returns null when the reply marks the array as null, so callers may get
        // null instead of an empty array.
        BarcodeResult[] results = (BarcodeResult[]) reply.createTypedArray(BarcodeResult.CREATOR);
        reply.recycle();
        return results;
    }
}
