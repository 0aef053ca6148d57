/*
 * Checks under Robolectric that a TaskRunnable posted to the main looper leaves the given token as
 * the callbacks' currentlyRecreatingToken once the looper has run it.
 */
package app.collect

import android.app.Activity
import android.os.Handler
import android.os.Looper
import holder.LifecycleCheckCallbacks
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    // The recreate flow posts kind 7 on the main thread with its lifecycle callbacks and the token.
    @Test
    fun kind7PostedToTheMainThreadSetsTheHoldersValue() {
        val callbacks = LifecycleCheckCallbacks(Robolectric.buildActivity(Activity::class.java).get())
        // A fresh Any has no equality of its own, so assertSame passes only for this exact
        // instance.
        val token = Any()
        Handler(Looper.getMainLooper()).post(TaskRunnable(7, callbacks, token))
        // Posting only queues the runnable, so idling runs it before the assertion checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(token, callbacks.currentlyRecreatingToken)
    }
}
