package destination;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import transport.PayloadEncoding;

/** Stand-in for the log destination ML Kit sends to, with the payload encodings it takes. */
public final class LogDestination {
    public static final LogDestination INSTANCE = new LogDestination();
    public static final Set<PayloadEncoding> SUPPORTED_ENCODINGS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(new PayloadEncoding("proto"), new PayloadEncoding("json"))));

    private LogDestination() {
    }
}
