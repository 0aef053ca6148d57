package locale;

import android.os.LocaleList;
import java.util.Locale;

/** Stand-in for the locale-list wrapper: its size and its locales by index. */
public final class LocaleSet {
    private final LocaleList locales;

    private LocaleSet(LocaleList locales) {
        this.locales = locales;
    }

    public static LocaleSet wrap(LocaleList locales) {
        return new LocaleSet(locales);
    }

    public int size() {
        return locales.size();
    }

    public Locale get(int index) {
        return locales.get(index);
    }
}
