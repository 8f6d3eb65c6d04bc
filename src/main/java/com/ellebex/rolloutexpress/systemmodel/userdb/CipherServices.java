/*
 * Encrypts or decrypts session variable values with AES-GCM, using a key that PBKDF2 derives from
 * the password given at construction; the flag set at construction picks the direction for every
 * process call. mKey and mSalt cache the last derived key and its salt across calls, and only
 * setKey changes them.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts or decrypts session variable values with a key derived from a password
 * (PBKDF2WithHmacSHA256, AES/GCM). An encrypted value is Base64 of salt, IV and ciphertext;
 * decrypting with another password fails.
 */
class CipherServices {

    /**
     * The output layout is salt (16 bytes), then IV (12 bytes), then ciphertext with the 16-byte
     * GCM tag. For example, encrypting "abc" gives 16+12+3+16 = 47 bytes, which is 64 Base64
     * characters.
     */
    private static final int SALT_LEN = 16;
    private static final int IV_LEN = 12;
    private static final int ITERATIONS = 10000;

    private static final SecureRandom sRandom = new SecureRandom();

    private final char[] mPassword;
    private final boolean mEncrypt;
    private byte[] mSalt;
    private SecretKeySpec mKey;

    CipherServices(char[] inKey, boolean inEncrypt) {
        mPassword = inKey.clone();
        mEncrypt = inEncrypt;
    }

    /**
     * Encrypts or decrypts the value, as set at construction. Null stays null.
     */
    String process(String inValue) throws UserDBException {
        if (inValue == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (mEncrypt) {
                // One random salt is drawn on first use, and its key then serves every later value
                // of this instance, so the costly derivation runs once.
                if (mKey == null)
                    setKey(randomBytes(SALT_LEN));
                byte[] iv = randomBytes(IV_LEN);
                cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(128, iv));
                byte[] ct = cipher.doFinal(inValue.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[SALT_LEN + IV_LEN + ct.length];
                System.arraycopy(mSalt, 0, out, 0, SALT_LEN);
                System.arraycopy(iv, 0, out, SALT_LEN, IV_LEN);
                System.arraycopy(ct, 0, out, SALT_LEN + IV_LEN, ct.length);
                return Base64.getEncoder().encodeToString(out);
            }
            byte[] in = Base64.getDecoder().decode(inValue);
            // Anything shorter than salt plus IV cannot hold both, so it is rejected before
            // slicing.
            if (in.length < SALT_LEN + IV_LEN)
                throw new UserDBException("userdb.SESSION_VAR_DECRYPT_FAIL");
            byte[] salt = Arrays.copyOfRange(in, 0, SALT_LEN);
            // The key is derived again only when a value carries a different salt than the cached
            // one, such as a value written by another encrypting instance.
            if (mKey == null || !Arrays.equals(salt, mSalt))
                setKey(salt);
            cipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(128, in, SALT_LEN, IV_LEN));
            // A wrong password or altered bytes fail the GCM tag check here with a
            // GeneralSecurityException.
            byte[] pt = cipher.doFinal(in, SALT_LEN + IV_LEN, in.length - SALT_LEN - IV_LEN);
            return new String(pt, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new UserDBException(mEncrypt ? "userdb.ERR_SAVE_SESSION"
                                               : "userdb.SESSION_VAR_DECRYPT_FAIL", e);
        } catch (IllegalArgumentException e) {
            // Base64 decoding of malformed text throws IllegalArgumentException, which is reported
            // as a decryption failure.
            throw new UserDBException("userdb.SESSION_VAR_DECRYPT_FAIL", e);
        }
    }

    private void setKey(byte[] inSalt) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // The 128-bit output gives an AES-128 key.
        byte[] key = factory.generateSecret(new PBEKeySpec(mPassword, inSalt, ITERATIONS, 128)).getEncoded();
        mKey = new SecretKeySpec(key, "AES");
        mSalt = inSalt;
    }

    private static byte[] randomBytes(int inLength) {
        byte[] bytes = new byte[inLength];
        sRandom.nextBytes(bytes);
        return bytes;
    }
}
