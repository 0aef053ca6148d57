/*
 * Declares no fields or methods; only usable as an abstract supertype.
 */
package app.bytes;

public abstract class EmptyCameraBaseK4 {
}
