/*
 * Abstract and empty, so subclasses gain nothing from it.
 */
package app.bytes;

public abstract class EmptyCameraBaseL5 {
}
