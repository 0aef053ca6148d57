/*
 * Abstract class with no members; subclasses inherit nothing beyond Object.
 */
package app.bytes;

public abstract class EmptyCameraBaseJ5 {
}
