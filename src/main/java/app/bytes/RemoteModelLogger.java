/*
 * Holds one shared GmsLogger with the tag "RemoteModelUtils" and an empty prefix.
 */
package app.bytes;

import com.google.android.gms.common.internal.GmsLogger;

public abstract class RemoteModelLogger {
    public static final GmsLogger LOGGER = new GmsLogger("RemoteModelUtils", "");
}
