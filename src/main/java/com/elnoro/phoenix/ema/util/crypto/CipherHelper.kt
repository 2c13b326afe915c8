/*
 * Encrypts and decrypts strings with one RSA key pair kept in the Android keystore under a fixed
 * alias, and returns the results as Base64 text in single-item Flowables. Both directions get the
 * key entry through getKeys, which creates the pair on first use, so no setup call is needed
 * before encrypt or decrypt. Errors are logged and replaced by the input, so subscribers never
 * receive an error signal.
 */
package com.elnoro.phoenix.ema.util.crypto

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.util.Base64
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.Flowable
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar
import java.util.Random
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

class CipherHelper(private val context: Context) {

    /**
     * Loaded once, on first access; the Android keystore needs load(null) before its aliases can
     * be queried.
     */
    private val keystore: KeyStore by lazy {
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    }

    // On any failure the input text is emitted unchanged.
    fun encrypt(text: String): Flowable<String> {
        // The key lookup and encryption run only when the Flowable is subscribed, on the
        // subscribing thread. With a 2048-bit key and PKCS#1 padding, at most 245 plaintext bytes
        // fit, so longer text fails and is emitted unencrypted.
        return Flowable.fromCallable {
            val publicKey = getKeys().certificate.publicKey
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
        }.doOnError {
            LogEntriesService.instance.logError(getLogTag(), "Error in Cipher", it.message.toString())
        }.onErrorReturn { text }
    }

    // On any failure the input text is emitted unchanged.
    fun decrypt(text: String): Flowable<String> {
        return Flowable.fromCallable {
            val privateKey = getKeys().privateKey
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            // Input that is not Base64 ciphertext made with this key, such as text that encrypt
            // passed back unchanged, makes this throw, so that input is also emitted as given.
            String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), Charsets.UTF_8)
        }.doOnError {
            LogEntriesService.instance.logError(getLogTag(), "Error in Cipher", it.message.toString())
        }.onErrorReturn { text }
    }

    private fun getKeys(): KeyStore.PrivateKeyEntry {
        val entry = if (keystore.containsAlias(KEY_ALIAS)) keystore.getEntry(KEY_ALIAS, null) else createKeyEntry()
        return entry as KeyStore.PrivateKeyEntry
    }

    private fun createKeyEntry(): KeyStore.Entry {
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        // Field 1 is Calendar.YEAR, so the certificate stays valid for 50 years from now.
        end.add(1, 50)
        val keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        val build: AlgorithmParameterSpec = if (Build.VERSION.SDK_INT < 23) {
            KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEY_ALIAS)
                .setSubject(X500Principal("CN=keyAlias CA Certificate"))
                .setSerialNumber(BigInteger(1024, Random()))
                .setStartDate(start.time)
                .setEndDate(end.time)
                .setKeySize(2048)
                .build()
        } else {
            // Purpose 3 combines PURPOSE_ENCRYPT (1) and PURPOSE_DECRYPT (2); the padding allowed
            // here has to match the cipher transformation used above.
            KeyGenParameterSpec.Builder(KEY_ALIAS, 3)
                .setCertificateSubject(X500Principal("CN=keyAlias CA Certificate"))
                .setDigests("SHA-256")
                .setEncryptionPaddings("PKCS1Padding")
                .setCertificateSerialNumber(BigInteger(1024, Random()))
                .setCertificateNotBefore(start.time)
                .setCertificateNotAfter(end.time)
                .setKeySize(2048)
                .build()
        }
        keyPairGenerator.initialize(build)
        // The provider stores the generated pair under KEY_ALIAS, so the entry is read back from
        // the keystore instead of being built from the returned pair.
        keyPairGenerator.generateKeyPair()
        return keystore.getEntry(KEY_ALIAS, null)
    }

    companion object {
        private const val KEY_ALIAS = "keyAlias"
    }
}
