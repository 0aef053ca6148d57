/*
 * The host's part (Robolectric 4.18.1 runs the framework's ParcelFileDescriptor.detachFd, which calls
 * libcore FileDescriptor members the JVM lacks): detachFd answers the descriptor's number and leaves it
 * open for its new owner, as a device does. Registered for all runs in robolectric.properties.
 */
package com.dorsavio.zhixin

import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowParcelFileDescriptor

@Implements(ParcelFileDescriptor::class)
class HostParcelFileDescriptor : ShadowParcelFileDescriptor() {
    @Implementation
    protected fun detachFd(): Int = getFd().also { detached += this }

    private companion object {
        /** Detached descriptors stay reachable, so that no clean-up closes them under their owner. */
        val detached = mutableListOf<HostParcelFileDescriptor>()
    }
}
