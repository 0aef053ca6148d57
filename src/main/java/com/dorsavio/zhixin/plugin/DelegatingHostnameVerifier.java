/*
 * Forwards every hostname check to the platform default verifier.
 */
package com.dorsavio.zhixin.plugin;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates hostname verification to the platform's default verifier.
 */
public final class DelegatingHostnameVerifier implements HostnameVerifier {
    /**
     * Read once at class initialization, so a later setDefaultHostnameVerifier call does not
     * affect this class.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public DelegatingHostnameVerifier() {
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
