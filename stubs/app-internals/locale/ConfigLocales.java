package locale;

import android.content.res.Configuration;
import android.os.LocaleList;

/** Stand-in for the configuration-locales helper: a configuration's locale list. */
public final class ConfigLocales {
    private ConfigLocales() {
    }

    public static LocaleList localesOf(Configuration configuration) {
        return configuration.getLocales();
    }
}
