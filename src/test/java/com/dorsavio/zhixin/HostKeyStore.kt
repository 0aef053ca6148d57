/*
 * The host's Android Keystore, which Robolectric lacks: a JCA provider named "AndroidKeyStore" as
 * the device registers it, with a KeyStore that holds secret keys in memory and an AES KeyGenerator
 * that takes a KeyGenParameterSpec and keeps the key under its alias. Installed by the launcher and
 * the tests before the app runs (host side only; the app's code is unchanged).
 */
package com.dorsavio.zhixin

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Keeps secret keys in one process-wide map shared by the provider's KeyStore and its AES
 * KeyGenerator, so a key generated under an alias can then be read through
 * KeyStore.getInstance("AndroidKeyStore").
 */
object HostKeyStore {
    /**
     * Shared by every Store and Generator instance; nothing here clears it, so keys survive a
     * repeated install.
     */
    private val keys = HashMap<String, SecretKey>()

    fun install() {
        // Security.addProvider ignores a provider whose name is already installed, so the old one
        // is removed first to let each install take effect.
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "host keystore") {
            init {
                // newInstance builds the Store directly rather than by reflection on the class
                // name, and it ignores the constructor parameter.
                putService(object : Service(this, "KeyStore", "AndroidKeyStore", Store::class.java.name, null, null) {
                    override fun newInstance(p: Any?): Any = Store()
                })
                // Only AES key generation is offered, so a request to this provider for another
                // algorithm fails the usual JCA lookup.
                putService(object : Service(this, "KeyGenerator", "AES", Generator::class.java.name, null, null) {
                    override fun newInstance(p: Any?): Any = Generator()
                })
            }
        })
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetEntry(alias: String, p: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        /**
         * Replaces any key already under the alias, ignoring the password and chain; a key that is
         * not a SecretKey fails the cast.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases() = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        /**
         * Does nothing, so the usual KeyStore.load(null) before use succeeds and the store shows
         * the shared map as it stands.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("KeyGenParameterSpec required")
        /**
         * Only this overload is accepted; a null or other spec fails the cast, and the random
         * source is ignored.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("KeyGenParameterSpec required")
        override fun engineGenerateKey(): SecretKey {
            // Generating before init fails here on the null spec.
            val s = spec!!
            // Only the spec's alias and key size are read; for example, a keySize of 256 yields a
            // 256-bit SunJCE AES key.
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(s.keySize) }.generateKey()
            keys[s.keystoreAlias] = key
            return key
        }
    }
}
