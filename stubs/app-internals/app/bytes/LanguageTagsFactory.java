package app.bytes;

/** Stand-in for the immutable-list factory: the first count items of the array. */
public final class LanguageTagsFactory {
    private LanguageTagsFactory() {
    }

    public static LanguageTags fromArray(int count, Object[] items) {
        return new LanguageTags(count, items);
    }
}
