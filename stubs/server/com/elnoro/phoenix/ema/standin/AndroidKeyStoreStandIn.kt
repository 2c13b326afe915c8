/*
 * Registers an in-memory "AndroidKeyStore" provider whose RSA generator stores each key pair by
 * alias in one static map, which every Store instance reads.
 */
package com.elnoro.phoenix.ema.standin

import android.security.keystore.KeyGenParameterSpec
import okhttp3.tls.HeldCertificate
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration

/**
 * Stand-in for the device's "AndroidKeyStore", which Robolectric does not have: RSA key pairs made
 * on request and kept in memory by alias, each with a self-signed certificate, so that CipherHelper
 * encrypts here as it does on a device.
 */
class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", 1.0, "device key store stand-in") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.RSA", Generator::class.java.name)
    }

    class Generator : KeyPairGeneratorSpi() {
        private var alias = ""

        override fun initialize(keysize: Int, random: SecureRandom?) = Unit

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }

        /**
         * This is always a 2048-bit RSA pair, and every KeyGenParameterSpec setting except the
         * alias is ignored. Its private key is an ordinary software key whose encoding can be
         * read, unlike a key held by a device's key store.
         */
        override fun generateKeyPair(): KeyPair = HeldCertificate.Builder().rsa2048().build().also { keys[alias] = it }.keyPair()
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.keyPair()?.private
        // The device's store hands its key entries out without a password
        override fun engineGetEntry(alias: String, protection: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.PrivateKeyEntry(it.keyPair().private, arrayOf(it.certificate())) }
        override fun engineGetCertificate(alias: String): Certificate? = keys[alias]?.certificate()
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = keys[alias]?.let { arrayOf(it.certificate()) }
        override fun engineGetCertificateAlias(cert: Certificate?): String? = keys.entries.firstOrNull { it.value.certificate() == cert }?.key
        override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.let { it.certificate().notBefore }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineSetKeyEntry(alias: String, key: Key?, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) = throw UnsupportedOperationException()
    }

    companion object {
        private val keys = mutableMapOf<String, HeldCertificate>()

        fun install() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}
