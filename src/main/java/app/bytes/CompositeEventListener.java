/*
 * Forwards each LogEvent to every listener in its list. The constructor fills that list with a
 * single LogEventPublisher built from the given context and config.
 */
package app.bytes;

import android.content.Context;
import events.LogEvent;
import java.util.ArrayList;

public final class CompositeEventListener implements EventListener {

    public final ArrayList listeners;

    public CompositeEventListener(Context context, LogConfig logConfig) {
        ArrayList arrayList = new ArrayList();
        this.listeners = arrayList;
        // Throws NullPointerException when logConfig is null, before any publisher is created.
        logConfig.getClass();
        arrayList.add(new LogEventPublisher(context, logConfig));
    }

    @Override
    public final void onEvent(LogEvent logEvent) {
        ArrayList arrayList = this.listeners;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ((EventListener) arrayList.get(i)).onEvent(logEvent);
        }
    }
}
