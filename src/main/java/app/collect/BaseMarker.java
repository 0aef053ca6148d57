/*
 * Interface that only extends BaseHandle and declares no members of its own.
 */
package app.collect;

public interface BaseMarker extends BaseHandle {
}
