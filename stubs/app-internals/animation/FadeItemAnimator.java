package animation;

import java.util.ArrayList;

/** Stand-in for the list item animator's add animations: queued batches and running ones. */
public class FadeItemAnimator {
    public final ArrayList runningAdds = new ArrayList();
    public final ArrayList pendingAdds = new ArrayList();
    public long addDuration = 120;
}
