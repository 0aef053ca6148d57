package encoders;

import java.util.Map;

/**
 * Stand-in for the encoders library's FieldDescriptor: a field name with its properties (the tag
 * annotation and its value). A property is found under its own type or under any type that
 * extends it, so the tag annotation's other names are found under the main one.
 */
public final class FieldDescriptor {
    public final String name;
    private final Map properties;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public <T> T getAnnotation(Class<T> type) {
        Object value = properties.get(type);
        if (value == null) {
            for (Object key : properties.keySet()) {
                if (type.isAssignableFrom((Class) key)) {
                    return (T) properties.get(key);
                }
            }
        }
        return (T) value;
    }

    public <T> T getProperty(Class<T> type) {
        return getAnnotation(type);
    }
}
