/*
 * Empty abstract base type with no members, state or behavior.
 */
package app.bytes;

public abstract class AbstractEventSink {
}
