package com.zalvirix.mydrumpad.crypto;

import com.zalvirix.mydrumpad.utils.AesUtil;

import java.io.UnsupportedEncodingException;

/**
 * Crypto simplifies the usage of {@link com.zalvirix.mydrumpad.utils.AesUtil}.
 */
public final class Crypto {
    /**
     * Convenience function to encrypt content.
     *
     * @param plaintext The plaintext that will be encrypted
     * @return The encrypted ciphertext
     */
    public static byte[] encrypt(byte[] plaintext) {
        return encryptWithKey(plaintext);
    }

    /**
     * Helper function to encrypt content with a hard-coded key.
     *
     * @param plaintext The plaintext that will be encrypted
     * @return The encrypted ciphertext
     */
    private static byte[] encryptWithKey(byte[] plaintext) {
        try {
            // The key bytes here must equal those in decryptWithKey, or data from encrypt cannot
            // be decrypted again.
            return AesUtil.encrypt("KEY_PLACEHOLDER_".getBytes("utf-8"), plaintext);
        } catch (UnsupportedEncodingException e) {  // should never happen
            // Every Java platform must support UTF-8, so this catch only turns the checked
            // exception into the unchecked CryptoException.
            throw new AesUtil.CryptoException(e);
        }
    }

    /**
     * Convenience function to decrypt the ciphertext.
     *
     * @param ciphertext The ciphertext that will be decrypted
     * @return The decrypted plaintext
     */
    public static byte[] decrypt(byte[] ciphertext) {
        return decryptWithKey(ciphertext);
    }

    /**
     * Helper function to decrypt content with a hard-coded key.
     *
     * @param ciphertext The ciphertext that will be decrypted
     * @return The decrypted plaintext
     */
    private static byte[] decryptWithKey(byte[] ciphertext) {
        try {
            // Same key bytes as encryptWithKey; changing one without the other breaks decryption
            // of earlier output.
            return AesUtil.decrypt("KEY_PLACEHOLDER_".getBytes("utf-8"), ciphertext);
        } catch (UnsupportedEncodingException e) {  // should never happen
            throw new AesUtil.CryptoException(e);
        }
    }
}
