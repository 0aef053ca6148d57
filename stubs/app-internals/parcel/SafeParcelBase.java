package parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** Stand-in: Play services' AbstractSafeParcelable under this name. */
public abstract class SafeParcelBase extends AbstractSafeParcelable {
}
