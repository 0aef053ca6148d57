/*
 * Parcelable record of six int settings, a boolean flag and a label string, written as numbered
 * fields 2 through 9.
 */
package app.collect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import parcelio.ParcelWriter;

public final class ParcelableConfig extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableConfig> CREATOR = new ParcelCreator(11);
    public int status;
    public int retryCount;
    public int maxLength;
    public int minLength;
    public int timeout;
    public int limit;
    public String label;
    public boolean enabled;

    /**
     * Fields go out in field-number order, which differs from declaration order: enabled takes
     * field 8, and label, declared before it, comes last as field 9. Each int field is preceded by
     * its own header call.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(status);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(retryCount);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(maxLength);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(minLength);
        ParcelWriter.writeHeader(parcel, 6, 4);
        parcel.writeInt(timeout);
        ParcelWriter.writeHeader(parcel, 7, 4);
        parcel.writeInt(limit);
        ParcelWriter.writeHeader(parcel, 8, 4);
        // enabled is written as an int, 1 or 0.
        parcel.writeInt(enabled ? 1 : 0);
        ParcelWriter.writeString(parcel, 9, label);
        ParcelWriter.finishObject(parcel, start);
    }
}
