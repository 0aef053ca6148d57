package support;

import java.io.OutputStream;

/** Stand-in: the length-counting stream (see ByteCounter) as the second copy names it. */
public final class CountingOutputStream extends OutputStream {
    public long count;

    public CountingOutputStream(int kind) {
    }

    @Override
    public void write(int b) {
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        count += len;
    }
}
