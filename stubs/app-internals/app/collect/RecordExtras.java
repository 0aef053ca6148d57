package app.collect;

/** Stand-in for the record snapshot's extras value. */
public class RecordExtras {
}
