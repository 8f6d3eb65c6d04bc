package com.ellebex.util.string;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * Provide a simple means of encoding a plaintext password into one
 * gibberish string, and the reverse operation.  This will not provide
 * proper security, just make it less conspicuous.  When run from the
 * command line without arguments, reads a single plaintext password from
 * stdin and writes the encoded password to stdout.
 *
 */
public class PasswordEscape {

    // Functionality below relates to use as a stdin/stdout filter

    private static final int ILLEGAL_USAGE = 1 ;
    private static final int ENCODE_ERROR  = 2 ;

    private static final String UTF8 = "UTF-8";

    private PasswordEscape() {
    }

    public static void main(String args[]) {
        PrintStream origStdout = System.out;
        PrintStream newStdout =
            new PrintStream(new ByteArrayOutputStream());
        System.setOut(newStdout);
        BufferedReader in = new BufferedReader(
            new InputStreamReader(System.in));
        if (args.length != 0) {
            System.exit(ILLEGAL_USAGE);
        }
        try {
            origStdout.println(encodePassword(in.readLine()));
        } catch (IOException io) {
            System.err.println("Unable to encode password:" + io.getMessage());
            System.exit(ENCODE_ERROR);
        }
    }

    /**
     * Translate a plaintext password into one that can be used
     * internally.
     */
    public static String encodePassword(String plainPassword)
    throws IOException {
        String encodedPassword = plainPassword;
        if (!StringUtil.isEmpty(plainPassword)) {
            try {
                encodedPassword =
                    new BigInteger(plainPassword.getBytes(UTF8)).
                        toString(Character.MAX_RADIX);
            } catch (UnsupportedEncodingException e) {
                throw new IOException (e.getMessage());
            } catch (NumberFormatException ne) {
                throw new IOException (ne.getMessage());
            }
        }
        return encodedPassword;
    }

    /**
     * Translate an encoded password back into its plaintext form.
     */
    public static String decodePassword(String encodedPassword)
    throws IOException {
        String plainPassword = encodedPassword;
        if (!StringUtil.isEmpty(encodedPassword)) {
            try {
                plainPassword = new String((new BigInteger(encodedPassword,
                        Character.MAX_RADIX)).toByteArray(), UTF8);
            } catch (UnsupportedEncodingException e) {
                throw new IOException (e.getMessage());
            } catch (NumberFormatException ne) {
                throw new IOException (ne.getMessage());
            }
        }
        return plainPassword;
    }
}
