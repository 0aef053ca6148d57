/*
 * Immutable copy of five fields read from a SettingsBuilder when it is constructed, each cast to
 * its declared type.
 */
package app.collect;

import settings.SettingsBuilder;

public final class SettingsSnapshot {
    public final Long lastAccessedAt;
    public final Bundle2 source;
    public final Boolean enabled;
    public final Boolean pending;
    public final Boolean starred;

    public SettingsSnapshot(SettingsBuilder builder) {
        // null passes each cast as is. A value of a different type throws ClassCastException while
        // constructing.
        this.lastAccessedAt = (Long) builder.lastAccessedAt;
        this.source = (Bundle2) builder.source;
        this.enabled = (Boolean) builder.enabled;
        this.pending = (Boolean) builder.pending;
        this.starred = (Boolean) builder.starred;
    }
}
