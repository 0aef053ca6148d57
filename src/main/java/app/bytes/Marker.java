package app.bytes;

/**
 * Has no members.
 */
public abstract class Marker {
}
