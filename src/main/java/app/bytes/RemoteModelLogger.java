package app.bytes;

import logging.TaggedLogger;

public abstract class RemoteModelLogger {
    /**
     * Tagged "RemoteModelUtils", with an empty second argument.
     */
    public static final TaggedLogger LOGGER = new TaggedLogger("RemoteModelUtils", "");
}
