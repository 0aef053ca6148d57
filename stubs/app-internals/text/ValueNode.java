package text;

/** Stand-in for the to-string helper's value node: a value and the next node. */
public final class ValueNode {
    public Object value;
    public Object next;

    public ValueNode(int kind, boolean unused) {
    }
}
