package de.dalvorio.core.mese.security;

import java.security.GeneralSecurityException;

/**
 * Encrypts strings that are stored on the device, such as passwords.
 */
public interface ICxStringEncoder {

    String encrypt(String plain);

    String decrypt(String encrypted) throws GeneralSecurityException;
}
