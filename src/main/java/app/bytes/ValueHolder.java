/*
 * Subclasses supply value(), and the fixed toString prints it; a null value throws.
 */
package app.bytes;

public abstract class ValueHolder {

  @Override
  public final String toString() {

    return value().toString();
  }

  public abstract Object value();
}
