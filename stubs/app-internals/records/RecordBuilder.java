package records;

/** Stand-in for the builder a RecordSnapshot copies from. */
public class RecordBuilder {
    public Object title;
    public Object subtitle;
    public Object rating;
    public Object weight;
    public Object timestamp;
    public Object extras;
}
