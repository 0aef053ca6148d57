/*
 * Memberless abstract class; extending it adds no state or behaviour.
 */
package app.bytes;

public abstract class EmptyCameraBaseK5 {
}
