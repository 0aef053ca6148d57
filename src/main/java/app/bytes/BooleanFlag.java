/*
 * Holds one shared, mutable Boolean that stays null until assigned.
 */
package app.bytes;

public abstract class BooleanFlag {
  public static Boolean flag;
}
