/*
 * Encrypts strings with AES and turns them back. The cipher method builds a new Cipher for each
 * call, keyed from the SECRET constant, so encrypt and decrypt always use the same key and any
 * instance can decrypt another's output. encrypt returns the ciphertext as Base64 text, and
 * decrypt undoes both steps.
 */
package de.dalvorio.core.mese.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored strings; the result is Base64 text.
 */
public class CxStringEncoder implements ICxStringEncoder {

    private static final String SECRET = "de.dalvorio.core.mese.security.CxStringEncoder";

    private Cipher cipher(int mode) throws GeneralSecurityException {
        // The SHA-256 digest is 32 bytes long, and SecretKeySpec takes bytes 0 to 15 of it, which
        // makes an AES-128 key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }

    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // encrypt declares no checked exception, so a cipher failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String encrypted) throws GeneralSecurityException {
        // Null and "" are returned unchanged. By contrast, encrypt turns "" into one padded
        // 16-byte block, which is 24 Base64 characters.
        if (encrypted == null || encrypted.length() == 0) {
            return encrypted;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
