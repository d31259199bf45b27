package Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the login cookies that HTTP keeps in the config file, and reads them back. The output
 * is Base64, so it never holds the ':', '<' and '>' that the stored text is split on.
 */
public class EncryptDecrypt {

    private static final SecretKeySpec KEY = new SecretKeySpec("ZenroRexBeamChat".getBytes(StandardCharsets.UTF_8), "AES");

    public String encrypt(String plain) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String encrypted) {
        // The input must be Base64 produced by encrypt. Bad Base64 throws
        // IllegalArgumentException; a bad padding check surfaces as IllegalStateException.
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    /**
     * Each call builds its own Cipher, so concurrent calls share no cipher state. JCE failures
     * become unchecked.
     */
    private byte[] crypt(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
