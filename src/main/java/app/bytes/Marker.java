package app.bytes;

/**
 * Has no members. BytesCodec registers it with MarkerEncoder.
 */
public abstract class Marker {
}
