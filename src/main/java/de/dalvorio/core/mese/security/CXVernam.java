package de.dalvorio.core.mese.security;

import java.nio.charset.StandardCharsets;

/**
 * The password encoding of the socket protocol: the UTF-8 bytes of the password XOR a fixed key
 * (a Vernam cipher with a repeating key), written as a string of two lower-case hex digits per
 * byte. It hides the password on the wire; it is not a protection against an attacker who
 * knows this class. The server decodes it with passwortDecryptByteString.
 */
public class CXVernam {

    private static final byte[] KEY = "dalvorio-CX-Vernam-7f3a91c5e2b8d4064".getBytes(StandardCharsets.US_ASCII);

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static CXVernam instance;

    public static synchronized CXVernam getInstance() {
        if (instance == null) {
            instance = new CXVernam();
        }
        return instance;
    }

    /** @return the encoded password, or null for null */
    public String passwortEncryptByteString(String passwort) {
        if (passwort == null) {
            return null;
        }
        byte[] bytes = xor(passwort.getBytes(StandardCharsets.UTF_8));
        StringBuffer byteString = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            byteString.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
        }
        return byteString.toString();
    }

    /**
     * @return the password of an encoded byte string, or null for null
     * @throws IllegalArgumentException if the string is no hex byte string
     */
    public String passwortDecryptByteString(String byteString) {
        if (byteString == null) {
            return null;
        }
        if (byteString.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length of byte string");
        }
        byte[] bytes = new byte[byteString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(byteString.charAt(2 * i), 16);
            int low = Character.digit(byteString.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("no hex byte string");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new String(xor(bytes), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }
}
