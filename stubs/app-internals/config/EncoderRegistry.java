package config;

import com.google.firebase.encoders.ObjectEncoder;

/** Stand-in for the encoders library's encoder registry: takes one encoder per type. */
public interface EncoderRegistry {
    EncoderRegistry register(Class type, ObjectEncoder encoder);
}
