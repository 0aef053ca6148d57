package app.bytes;

import app.collect.MapEntryEncoder;
import config.EncoderConfig;
import com.google.firebase.encoders.ObjectEncoder;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One class with three uses, chosen by mode. Which fields mean what depends on mode.
 */
public class FieldValueBuilder implements EncoderConfig {

    public static final MapEntryEncoder FALLBACK_ENCODER = new MapEntryEncoder(1);

    // 1: list node, 2: "name{key=value, ...}" printer, anything else: encoder registry.
    public final int mode;

    // Node name, printer title, or the object encoder map of a registry.
    public Serializable name;

    // Node value, printer list head, or the value encoder map of a registry.
    public Object value;

    // Next node, printer list tail, or the fallback encoder of a registry.
    public Object next;

    public FieldValueBuilder(int mode) {
        this.mode = mode;
        // A mode 1 node starts with all three fields null. Every other mode becomes an empty
        // registry that uses FALLBACK_ENCODER.
        if (mode != 1) {
            this.name = new HashMap();
            this.value = new HashMap();
            this.next = FALLBACK_ENCODER;
        }
    }

    public FieldValueBuilder(String name) {
        this.mode = 2;
        // The first node is an empty sentinel. next tracks the tail, and printed entries start at
        // the sentinel's successor.
        this.next = this.value = new FieldValueBuilder(1);
        this.name = name;
    }

    /**
     * Appends after the tail in constant time, so toString prints entries in insertion order. Note
     * the argument order: value, then name.
     */
    public void addEntry(Object value, String name) {
        FieldValueBuilder entry = new FieldValueBuilder(1);
        FieldValueBuilder tail = (FieldValueBuilder) this.next;
        tail.next = entry;
        this.next = entry;
        entry.value = value;
        entry.name = name;
    }

    /**
     * Registering an object encoder drops any value encoder for the same class.
     */
    @Override
    public EncoderConfig registerEncoder(Class cls, ObjectEncoder objectEncoder) {
        ((HashMap) this.name).put(cls, objectEncoder);
        ((HashMap) this.value).remove(cls);
        return this;
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 2:
                StringBuilder sb = new StringBuilder(32);
                sb.append((String) this.name);
                sb.append('{');
                FieldValueBuilder entry = (FieldValueBuilder) ((FieldValueBuilder) this.value).next;
                String separator = "";
                while (entry != null) {
                    Object obj = entry.value;
                    sb.append(separator);
                    String entryName = (String) entry.name;
                    // A null name prints the bare value: title "Req" with a=1 and an unnamed "x"
                    // gives "Req{a=1, x}".
                    if (entryName != null) {
                        sb.append(entryName);
                        sb.append('=');
                    }
                    if (obj == null || !obj.getClass().isArray()) {
                        sb.append(obj);
                    } else {
                        // Drop the outer brackets that deepToString adds around the wrapper array.
                        char[] charArray = Arrays.deepToString(new Object[]{obj}).toCharArray();
                        // For an int[] of 1 and 2, "[[1, 2]]" becomes "[1, 2]".
                        sb.append(charArray, 1, charArray.length - 2);
                    }
                    entry = (FieldValueBuilder) entry.next;
                    separator = ", ";
                }
                sb.append('}');
                return sb.toString();
            // Node and registry modes fall back to Object.toString.
            default:
                return super.toString();
        }
    }
}
