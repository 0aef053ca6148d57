package app.collect;

import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for the camera zoom control that a zoom request reports to. */
public class ZoomController {
    public final Object lock = new Object();
    public float zoomRatio = 1.0f;
    public final AtomicBoolean busy = new AtomicBoolean();

    public void refresh(boolean force) {
    }

    public void report(Object key, Object detail, Float ratio, Object extra) {
    }
}
