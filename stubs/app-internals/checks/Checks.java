package checks;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

/** Stand-in for Play services' check helpers (Objects.equal, Preconditions.checkNotNull). */
public final class Checks {
    private Checks() {
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equal(first, second);
    }

    public static <T> T checkNotNull(T value) {
        return Preconditions.checkNotNull(value);
    }
}
