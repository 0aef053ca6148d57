package config;

import com.google.firebase.encoders.ObjectEncoder;

/** Stand-in for the encoders library's EncoderConfig: takes one object encoder per type. */
public interface EncoderConfig {
    EncoderConfig registerEncoder(Class type, ObjectEncoder encoder);
}
