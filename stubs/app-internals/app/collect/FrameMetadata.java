package app.collect;

import android.os.Parcel;
import parcel.SafeParcelBase;
import writer.ParcelWriter;

/** Stand-in for the barcode detector's frame metadata parcel (its fields are not kept here). */
public final class FrameMetadata extends SafeParcelBase {
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWriter.finishObject(parcel, ParcelWriter.beginObject(parcel, 20293));
    }
}
