/*
 * Immutable id and name pair, written to a Parcel as one framed object: an int in field 1 and a
 * string in field 2.
 */
package app.collect;

import android.os.Parcel;
import android.os.Parcelable;
import parcelio.ParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class IdNameParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IdNameParcel> CREATOR = new ParcelCreator(23);

    public final int id;
    public final String name;

    public IdNameParcel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // r must be passed back to finishObject after the last field. The 4 in the id header
        // equals the byte width of a Java int.
        int r = ParcelWriter.beginObject(dest, 20293);
        // id
        ParcelWriter.writeHeader(dest, 1, 4); dest.writeInt(this.id);
        // name
        ParcelWriter.writeString(dest, 2, this.name);
        // Closes the frame that beginObject opened, using r.
        ParcelWriter.finishObject(dest, r);
    }
}
