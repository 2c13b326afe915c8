/*
 * Checks that a signed string matches a base64 signature under a base64 RSA public key. The public
 * verify rejects empty inputs, builds the key with generatePublicKey, then passes it to the
 * private verify overload, which decodes the signature and runs SHA1withRSA over the string's
 * UTF-8 bytes. Errors while building the key are thrown and end up as a failed Try, while a badly
 * encoded signature or most signature errors give false.
 */
package com.elnoro.phoenix.ema.util.billing

import android.text.TextUtils
import android.util.Base64
import android.util.Log

import arrow.core.Either
import arrow.core.Try
import arrow.core.getOrElse

import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

class SecurityHelper {

    /**
     * Verifies that the data was signed with the given signature.
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     */
    fun verify(base64PublicKey: String, signedData: String, signature: String): Try<Boolean> {
        // Wrapping everything in Try means exceptions from generatePublicKey or the inner verify
        // come back as a failure instead of escaping to the caller.
        return Try {
            if (!TextUtils.isEmpty(signedData)
                && !TextUtils.isEmpty(base64PublicKey)
                && !TextUtils.isEmpty(signature)
            ) {
                val key = generatePublicKey(base64PublicKey)
                verify(key, signedData, signature)
            } else {
                Log.w(TAG, "Purchase verification failed: missing data.")
                false
            }
        }
    }

    /**
     * A missing algorithm becomes RuntimeException and a malformed key spec is logged and rethrown
     * as IOException. Anything else, such as a Base64 decoding error, is rethrown unchanged.
     */
    private fun generatePublicKey(s: String): PublicKey {
        return Try {
            val decodedKey = Base64.decode(s, Base64.DEFAULT)
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
        }.getOrElse { error ->
            when (error) {
                is NoSuchAlgorithmException ->
                    throw RuntimeException(error)
                is InvalidKeySpecException -> {
                    val msg = "Invalid key specification: $error"
                    Log.w(TAG, msg)
                    throw IOException(msg)
                }
                else -> throw error
            }
        }
    }

    private fun verify(key: PublicKey, signedData: String, signature: String): Boolean {
        // The signature is decoded in its own Try, so malformed base64 gives false with its own
        // log line instead of an exception.
        return when (val signatureBytesTRy = Try { Base64.decode(signature, Base64.DEFAULT)}.toEither()) {
            is Either.Right -> {
                val signatureBytes = signatureBytesTRy.b
                return Try {
                    val sig = Signature.getInstance("SHA1withRSA")
                    sig.initVerify(key)
                    sig.update(signedData.toByteArray(Charsets.UTF_8))
                    sig.verify(signatureBytes)
                }.getOrElse { error ->
                    when (error) {
                        is NoSuchAlgorithmException -> throw RuntimeException(error)
                        is InvalidKeyException -> Log.w(TAG, "Invalid key specification.")
                        is SignatureException -> Log.w(TAG, "Signature exception.")
                    }
                    // Only NoSuchAlgorithmException is rethrown, and every other error falls
                    // through to false.
                    false
                }
            }
            is Either.Left -> {
                Log.w(TAG, "Base64 decoding failed.")
                false
            }
        }
    }

    companion object {
        private val TAG = SecurityHelper::class.simpleName
    }
}
