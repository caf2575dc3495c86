/*
 * Fills a 16-byte buffer from one shared SecureRandom and writes each byte as two lowercase hex
 * digits.
 */
package net.ixletro.android.tasker;

import java.security.SecureRandom;

/**
 * Random keys for "k" args left empty: 32 hex digits (128 bits) from a SecureRandom.
 */
final class KeyGenerator
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private KeyGenerator()
    {
    }

    static String generate()
    {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }
}
