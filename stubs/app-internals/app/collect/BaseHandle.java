package app.collect;

/** Stand-in for the base interface BaseMarker extends. */
public interface BaseHandle {
}
