package app.collect;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import parcelio.ParcelWriter;

/** Stand-in for the barcode detector's result parcel (its fields are not kept here, only skipped). */
public final class BarcodeResult extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BarcodeResult> CREATOR = new Parcelable.Creator<BarcodeResult>() {
        @Override
        public BarcodeResult createFromParcel(Parcel parcel) {
            // Skips the object unread and returns an empty result, while the real creator reads
            // each field.
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            return new BarcodeResult();
        }

        @Override
        public BarcodeResult[] newArray(int size) {
            return new BarcodeResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWriter.finishObject(parcel, ParcelWriter.beginObject(parcel, 20293));
    }
}
