package app.collect;

/** Stand-in for a pending zoom request; a failure frees its controller. */
public class ZoomRequest {
    public final ZoomController controller;
    public final Object key;
    public final Object detail;
    public final Object extra;

    public ZoomRequest(ZoomController controller, Object key, Object detail, Object extra) {
        this.controller = controller;
        this.key = key;
        this.detail = detail;
        this.extra = extra;
    }

    public void onFailure(Throwable throwable) {
        controller.busy.set(false);
    }
}
