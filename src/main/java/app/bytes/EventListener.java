/*
 * Callback that receives LogEvent objects; CompositeEventListener implements it to fan events out.
 */
package app.bytes;

import events.LogEvent;

public interface EventListener {
    void onEvent(LogEvent logEvent);
}
