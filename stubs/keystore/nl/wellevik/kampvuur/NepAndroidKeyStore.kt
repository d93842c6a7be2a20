/*
 * Stand-in for Android's keystore ("AndroidKeyStore") under Robolectric, which has none. Not the
 * real keystore: keys live in memory only, with no hardware and no user authentication.
 * [RobolectricApplication] installs it before the app is created, in every Robolectric run.
 */
package nl.wellevik.kampvuur

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Without a keystore the app's master key (the DM key store, the encrypted settings, caches and
 * send queue) cannot be made. This provider stands in for "AndroidKeyStore": AES keys made by its
 * KeyGenerator are kept in memory under the spec's alias, and its KeyStore hands them back.
 */
object NepAndroidKeyStore {
    private val sleutels = ConcurrentHashMap<String, SecretKey>()

    fun installeer() {
        if (Security.getProvider("AndroidKeyStore") != null) return
        Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "stand-in") {
            init {
                putService(Dienst(this, "KeyStore", "AndroidKeyStore") { Opslag() })
                putService(Dienst(this, "KeyGenerator", "AES") { Maker() })
            }
        })
    }

    private class Dienst(p: Provider, type: String, algoritme: String, val maak: () -> Any) :
        Provider.Service(p, type, algoritme, "nep.$type.$algoritme", null, null) {
        override fun newInstance(constructorParameter: Any?): Any = maak()
    }

    private class Maker : KeyGeneratorSpi() {
        private var alias = ""
        private var bits = 256

        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) { bits = keysize }
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // A spec of another type throws ClassCastException here, where AndroidKeyStore throws
            // InvalidAlgorithmParameterException.
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            bits = spec.keySize
        }

        /**
         * Unlike AndroidKeyStore, the key bytes are readable and purposes, block modes and
         * authentication go unenforced.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(bits / 8).also { SecureRandom().nextBytes(it) }, "AES").also { sleutels[alias] = it }
    }

    private class Opslag : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = sleutels[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            sleutels[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { sleutels.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(sleutels.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = sleutels.containsKey(alias)
        override fun engineSize(): Int = sleutels.size
        override fun engineIsKeyEntry(alias: String): Boolean = sleutels.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
