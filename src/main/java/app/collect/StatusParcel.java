/*
 * Immutable status record of an int code and three strings, written to a Parcel as one framed
 * object with fields numbered 1 to 4.
 */
package app.collect;

import android.os.Parcel;
import android.os.Parcelable;
import parcelio.ParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class StatusParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StatusParcel> CREATOR = new ParcelCreator(20);

    public final int code;
    public final String title;
    public final String message;
    public final String detail;

    public StatusParcel(int code, String title, String message, String detail) {
        this.code = code;
        this.title = title;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // r marks the frame start. The int header's 4 equals the byte width of a Java int, and the
        // code is written as field 1 before the strings.
        int r = ParcelWriter.beginObject(dest, 20293);
        // code
        ParcelWriter.writeHeader(dest, 1, 4); dest.writeInt(this.code);
        // title, message and detail go to fields 2, 3 and 4 through writeString, in that order.
        ParcelWriter.writeString(dest, 2, this.title);
        ParcelWriter.writeString(dest, 3, this.message);
        ParcelWriter.writeString(dest, 4, this.detail);
        // Closes the frame with the r returned by beginObject.
        ParcelWriter.finishObject(dest, r);
    }
}
