package app.collect;

import settings.SettingsBuilder;

public final class SettingsSnapshot {
    public final Long _selected;
    public final Bundle2 _from;
    public final Boolean _listener;
    public final Boolean _highlighted;
    public final Boolean _animated;

    /**
     * Each cast throws ClassCastException on a wrong type. A null passes through, so any field may
     * be null.
     */
    public SettingsSnapshot(SettingsBuilder builder) {
        this._selected = (Long) builder._lastAccessedAt;
        this._from = (Bundle2) builder._source;
        this._listener = (Boolean) builder._enabled;
        this._highlighted = (Boolean) builder._pending;
        this._animated = (Boolean) builder._starred;
    }
}
