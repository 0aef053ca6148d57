/*
 * Parcelable holding two strings, key and value, written as numbered fields 2 and 3 in that order.
 */
package app.collect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import parcelio.ParcelWriter;

public final class KeyValueParcel2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<KeyValueParcel2> CREATOR = new ParcelCreator(4);
    public String key;
    public String value;

    /**
     * Each string is written through ParcelWriter.writeString with its field number, between the
     * begin and finish calls that frame the object.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 2, key);
        ParcelWriter.writeString(parcel, 3, value);
        ParcelWriter.finishObject(parcel, start);
    }
}
