package app.collect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the merged Parcelable.Creator of this package's safe parcelables, one kind each.
 * Only writing them is part of this copy; reading one back is not supported.
 */
public final class ParcelCreator implements Parcelable.Creator {
    private final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        throw new UnsupportedOperationException("Reading kind " + kind + " is not supported");
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 4:
                return new KeyValueParcel2[size];
            case 7:
                return new FlaggedValue[size];
            case 11:
                return new ParcelableConfig[size];
            case 20:
                return new StatusParcel[size];
            case 21:
                return new GeoPointParcel[size];
            case 23:
                return new IdNameParcel[size];
            case 24:
                return new KeyValueParcel[size];
            default:
                return new Object[size];
        }
    }
}
