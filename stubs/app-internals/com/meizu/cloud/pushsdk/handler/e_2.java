package com.meizu.cloud.pushsdk.handler;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the shrinker's helper holder of this name: the small outlined helpers that the
 * copied library code calls, each doing what its call sites show. The field-descriptor helpers
 * build the property maps of the encoders (annotation type -> tag), and the chain helpers wrap an
 * inner property map with the next tag number, innermost first.
 */
public final class e_2 {
    private e_2() {
    }

    /** A one-entry property map: annotation type -> its value. */
    public static HashMap g(Class type, Object value) {
        HashMap map = new HashMap();
        map.put(type, value);
        return map;
    }

    /** Same as g. */
    public static HashMap h(Class type, Object value) {
        return g(type, value);
    }

    /** The read-only copy a FieldDescriptor keeps of its properties. */
    public static Map i(HashMap properties) {
        return Collections.unmodifiableMap(new HashMap(properties));
    }

    /** One level of a tag chain: the tag number with the properties it wraps. */
    public static Object j(HashMap inner, int number) {
        return new AbstractMap.SimpleImmutableEntry(number, inner);
    }

    /** Same as j. */
    public static Object k(HashMap inner, int number) {
        return j(inner, number);
    }

    /** Builds the outermost level of a chain; callers do not keep it. */
    public static Map u(HashMap properties) {
        return i(properties);
    }
}
