/*
 * Holds encoder registrations in one of two layouts, chosen by the constructor. The int
 * constructor sets up two class-keyed HashMaps and a fallback that throws, unless kind is 2. The
 * String constructor stores a class name and a ValueNode chain, which toString renders as "Name{a,
 * b}". register needs the HashMap layout, and the kind 1 branch of toString needs the String
 * layout.
 */
package app.collect;

import config.Configurator;
import com.google.firebase.encoders.ObjectEncoder;
import java.util.Arrays;
import java.util.HashMap;
import text.ValueNode;

public final class EncoderConfig implements Configurator {
  public final int kind;
  public Object primaryMap;
  public Object secondaryMap;
  public Object fallbackEncoder;

  public EncoderConfig(int kind) {
    this.kind = kind;
    // Kind 2 leaves both maps and the fallback null.
    switch (kind) {
      case 2:
        return;
      default:
        this.primaryMap = new HashMap<>();
        this.secondaryMap = new HashMap<>();
        // Classes with no registration end at failingEncoder, which throws EncodingException
        // naming the class.
        this.fallbackEncoder = failingEncoder;
    }
  }

  public static final MapEntryEncoder failingEncoder = new MapEntryEncoder(1);

  public EncoderConfig(String className) {
    this.kind = 1;
    // One head node serves as both secondaryMap and fallbackEncoder; toString starts at its next
    // node, so the head itself is never printed.
    this.fallbackEncoder = this.secondaryMap = new ValueNode(20, false);
    this.primaryMap = className;
  }

  /**
   * Adding an encoder also drops any entry for the same class from secondaryMap, so after this
   * call the class is in primaryMap only.
   */
  @SuppressWarnings("unchecked")
  @Override
  public Configurator register(Class clazz, ObjectEncoder encoder) {
    ((HashMap) primaryMap).put(clazz, encoder);
    ((HashMap) secondaryMap).remove(clazz);
    return this;
  }

  @Override
  public String toString() {
    switch (this.kind) {
      case 1:
        StringBuilder stringBuilder = new StringBuilder(32);
        stringBuilder.append((String) this.primaryMap);
        stringBuilder.append('{');
        String separator = "";
        ValueNode entry = ((ValueNode) ((ValueNode) this.secondaryMap).next);
        while (entry != null) {
          Object value = entry.value;
          stringBuilder.append(separator);
          // An array is wrapped in a one-element array for deepToString and the outer brackets are
          // trimmed; e.g. int[]{1, 2} gives "[[1, 2]]", then "[1, 2]". A null value prints as
          // "null".
          if (value != null && value.getClass().isArray()) {
            String arrayValueString = Arrays.deepToString(new Object[] {value});
            stringBuilder.append(arrayValueString, 1, arrayValueString.length() - 1);
          } else {
            stringBuilder.append(value);
          }
          separator = ", ";
          entry = ((ValueNode) entry.next);
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
      default:
        return super.toString();
    }
  }

}
