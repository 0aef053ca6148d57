package support;

import java.io.OutputStream;

/** Stand-in for the protobuf writer's length-counting stream: counts the bytes written to it. */
public final class ByteCounter extends OutputStream {
    public long byteCount;

    public ByteCounter(int kind) {
    }

    @Override
    public void write(int b) {
        byteCount++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        byteCount += len;
    }
}
