/*
 * Empty abstract class that declares no fields, constructors or methods.
 */
package app.collect;

public abstract class BaseMarker2 {
}
