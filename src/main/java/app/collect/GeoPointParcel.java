/*
 * Immutable latitude and longitude pair, written to a Parcel as one framed object with two double
 * fields numbered 1 and 2. CREATOR supplies the Parcelable reader.
 */
package app.collect;

import android.os.Parcel;
import android.os.Parcelable;
import parcelio.ParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class GeoPointParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<GeoPointParcel> CREATOR = new ParcelCreator(21);

    public final double latitude;
    public final double longitude;

    public GeoPointParcel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value r returned by beginObject is what finishObject needs to close this frame, so
        // both field writes must stay between those two calls.
        int r = ParcelWriter.beginObject(dest, 20293);
        // latitude
        ParcelWriter.writeHeader(dest, 1, 8); dest.writeDouble(this.latitude);
        // longitude
        ParcelWriter.writeHeader(dest, 2, 8); dest.writeDouble(this.longitude);
        // Closes the frame opened above using r. The 8 in each header equals the byte width of the
        // Java double written after it.
        ParcelWriter.finishObject(dest, r);
    }
}
