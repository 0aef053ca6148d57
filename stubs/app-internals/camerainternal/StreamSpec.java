package camerainternal;

/** Stand-in for CameraX's surface config: a stream format at a size. */
public final class StreamSpec {
    public final ImageFormat format;
    public final ImageSize size;

    private StreamSpec(ImageFormat format, ImageSize size) {
        this.format = format;
        this.size = size;
    }

    public static StreamSpec of(ImageFormat format, ImageSize size) {
        return new StreamSpec(format, size);
    }
}
