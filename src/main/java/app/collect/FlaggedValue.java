/*
 * Parcelable pair of an int value and an enabled flag. It is compared and hashed by both fields
 * and written as numbered fields 2 and 3.
 */
package app.collect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import parcelio.ParcelWriter;

import java.util.Arrays;

public final class FlaggedValue extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FlaggedValue> CREATOR = new ParcelCreator(7);
    public int value;
    public boolean enabled;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FlaggedValue)) {
            return false;
        }
        FlaggedValue other = (FlaggedValue) obj;
        // Two instances are equal only when both fields match, e.g. {3, true} equals {3, true} but
        // not {3, false}.
        return value == other.value && Objects.equal(enabled, other.enabled);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always share a hash
        // code.
        return Arrays.hashCode(new Object[]{Integer.valueOf(value), Boolean.valueOf(enabled)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(value);
        ParcelWriter.writeHeader(parcel, 3, 4);
        // The flag goes out as an int, 1 for true and 0 for false.
        parcel.writeInt(enabled ? 1 : 0);
        ParcelWriter.finishObject(parcel, start);
    }
}
