/*
 * Encrypts and decrypts strings with AES-GCM; kobble's output is unkobble's input. The key comes
 * from a fixed seed, so any instance can reverse what another wrote.
 */
package dalveza.esp.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of strings kept in storage, such as e-mail credentials: AES-GCM with a
 * fresh nonce each time, the nonce and cipher text together in Base64.
 */
public class StringKobbler {

    private static final String KEY_SEED = "dalveza.esp.util.StringKobbler";

    private static final int NONCE_LENGTH = 12;

    private final SecretKeySpec key;

    public StringKobbler() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
            // The key is the first 16 bytes of the seed's SHA-256 digest, i.e. AES-128.
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String kobble(String s) throws GeneralSecurityException {
        byte[] nonce = new byte[NONCE_LENGTH];
        // A new random 12-byte nonce each call means the same string kobbles to different text
        // each time.
        new SecureRandom().nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
        byte[] sealed = cipher.doFinal(s.getBytes(StandardCharsets.UTF_8));
        // Layout is nonce then cipher text with its 16-byte tag: a 5-byte string gives 12 + 5 + 16
        // = 33 bytes, i.e. 44 Base64 characters.
        byte[] out = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, NONCE_LENGTH, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public String unkobble(String s) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not a kobbled string", e);
        }
        // Too short to hold a nonce; input holding a nonce but no full tag still fails in doFinal.
        if (in.length < NONCE_LENGTH) {
            throw new GeneralSecurityException("Not a kobbled string");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, NONCE_LENGTH));
        // doFinal throws a GeneralSecurityException when the tag does not match, e.g. on altered
        // text or a different key.
        return new String(cipher.doFinal(in, NONCE_LENGTH, in.length - NONCE_LENGTH), StandardCharsets.UTF_8);
    }
}
