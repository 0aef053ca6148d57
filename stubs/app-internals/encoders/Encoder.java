package encoders;

import java.io.IOException;

/**
 * Stand-in for the encoders library's Encoder (the shape Firebase encoders has, under this
 * package): writes a value into an encoder context.
 */
public interface Encoder {
    void encode(Object value, Object context) throws IOException;
}
