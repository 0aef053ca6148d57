package transform;

/** Stand-in for the log transport's Transformer: turns an event payload into another form. */
public interface Transformer {
    Object apply(Object input);
}
