package config;

import com.google.firebase.encoders.ObjectEncoder;

/** Stand-in: the encoder registry under the name its second copy uses. */
public interface Configurator extends EncoderRegistry {
    @Override
    Configurator register(Class type, ObjectEncoder encoder);
}
