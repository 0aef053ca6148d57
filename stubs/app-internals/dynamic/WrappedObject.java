package dynamic;

import com.google.android.gms.dynamic.IObjectWrapper;

/** Stand-in: Play services' IObjectWrapper (an object passed across the binder) under this name. */
public interface WrappedObject extends IObjectWrapper {
}
