package format;

import com.google.common.base.Strings;

/** Stand-in for the lenient message formatter ("%s" placeholders), Guava's lenientFormat. */
public final class Messages {
    private Messages() {
    }

    public static String format(String template, Object... args) {
        return Strings.lenientFormat(template, args);
    }
}
