/*
 * Lists the two text encodings, Base32 and Base64, for representing a key.
 */
package eu.fenvatia.security.auth.totp;

public enum KeyRepresentation {
    BASE32,
    BASE64;
}
