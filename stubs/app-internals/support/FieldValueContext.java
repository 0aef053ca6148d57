package support;

import encoders.FieldDescriptor;
import encoders.ObjectEncoderContext;

/** Stand-in: the value-encoder context (see ValueContext) as the second copy names it. */
public final class FieldValueContext {
    public final ObjectEncoderContext owner;
    public boolean used;
    public FieldDescriptor field;
    public boolean skipDefault;

    public FieldValueContext(ObjectEncoderContext owner, int kind) {
        this.owner = owner;
    }
}
