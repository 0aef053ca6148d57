package app.bytes;

/** Stand-in: the tag annotation's value (FieldAnnotation) under another name. */
public final class ChainStep extends FieldAnnotation implements ChainLink {
    public ChainStep(int tag) {
        super(tag);
    }
}
