package support;

import encoders.FieldDescriptor;
import encoders.ObjectEncoderContext;

/**
 * Stand-in for the protobuf writer's value-encoder context: the field a value encoder writes and
 * whether defaults are skipped; the writer resets it before each use.
 */
public final class ValueContext {
    public final ObjectEncoderContext owner;
    public boolean encoded;
    public FieldDescriptor field;
    public boolean skipDefault;

    public ValueContext(ObjectEncoderContext owner, int kind) {
        this.owner = owner;
    }
}
