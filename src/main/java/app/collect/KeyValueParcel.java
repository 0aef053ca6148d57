/*
 * Immutable key and value string pair, written to a Parcel as one framed object with two string
 * fields numbered 1 and 2.
 */
package app.collect;

import android.os.Parcel;
import android.os.Parcelable;
import parcelio.ParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class KeyValueParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<KeyValueParcel> CREATOR = new ParcelCreator(24);

    public final String key;
    public final String value;

    public KeyValueParcel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Both writeString calls fall between beginObject and finishObject, and r ties the closing
        // call to this frame.
        int r = ParcelWriter.beginObject(dest, 20293);
        // key
        ParcelWriter.writeString(dest, 1, this.key);
        // value
        ParcelWriter.writeString(dest, 2, this.value);
        // Closing the frame without r from the matching beginObject would not pair the two calls.
        ParcelWriter.finishObject(dest, r);
    }
}
