package writer;

/** Stand-in: the safe-parcel writer (parcelio.ParcelWriter) under this name. */
public final class ParcelWriter extends parcelio.ParcelWriter {
}
