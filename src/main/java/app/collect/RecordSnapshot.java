/*
 * Immutable copy of six fields taken from a RecordBuilder when it is constructed, each cast to its
 * declared type.
 */
package app.collect;

import records.RecordBuilder;

public final class RecordSnapshot {
    public final String title;
    public final String subtitle;
    public final Float rating;
    public final Float weight;
    public final Long timestamp;
    public final RecordExtras extras;

    public RecordSnapshot(RecordBuilder builder) {
        // A null builder field passes the cast unchanged. A value of any other type throws
        // ClassCastException here.
        this.title = (String) builder.title;
        this.subtitle = (String) builder.subtitle;
        this.rating = (Float) builder.rating;
        this.weight = (Float) builder.weight;
        this.timestamp = (Long) builder.timestamp;
        this.extras = (RecordExtras) builder.extras;
    }
}
