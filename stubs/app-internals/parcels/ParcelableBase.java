package parcels;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** Stand-in: Play services' AbstractSafeParcelable under this name. */
public abstract class ParcelableBase extends AbstractSafeParcelable {
}
