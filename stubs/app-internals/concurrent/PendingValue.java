package concurrent;

import java.util.concurrent.Future;

/** Stand-in for the future a chained future reads its value from. */
public interface PendingValue extends Future {
}
