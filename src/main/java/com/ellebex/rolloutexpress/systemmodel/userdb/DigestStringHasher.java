package com.ellebex.rolloutexpress.systemmodel.userdb;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes with SHA-256 over the salt (the user name), a zero byte and the cleartext, all UTF-8.
 * The result is the lower-case hex form of the digest.
 * @see StringHasher
 */
public class DigestStringHasher
    implements StringHasher
{
    private static final String ALGORITHM = "SHA-256";

    private final MessageDigest mDigest;

    public DigestStringHasher() throws NoSuchAlgorithmException {
        mDigest = MessageDigest.getInstance(ALGORITHM);
    }

    /**
     * @param inSalt the salt, usually the user name; null counts as "".
     * @param inCleartext the string to hash; null counts as "".
     */
    public synchronized HashedString hash(String inSalt, String inCleartext) {
        mDigest.reset();
        mDigest.update((inSalt == null ? "" : inSalt).getBytes(StandardCharsets.UTF_8));
        mDigest.update((byte) 0);
        byte[] digest = mDigest.digest((inCleartext == null ? "" : inCleartext).getBytes(StandardCharsets.UTF_8));
        StringBuffer sb = new StringBuffer(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            sb.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
            sb.append(Character.forDigit(digest[i] & 0xf, 16));
        }
        return new HashedString(sb.toString());
    }
}
