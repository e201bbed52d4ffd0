package crypto;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * String cipher of the app: a key made from a seed, and strings encrypted to upper-case hex and
 * back with AES. What it encrypts with a key it decrypts with the same key.
 */
public class CryptoUtils {
    /**
     * A seed that stays the same for this app on this device.
     */
    public static int getKeySeed(Context context) {
        // String.hashCode depends only on the text, so every install of the same package gets the
        // same seed.
        return context.getPackageName().hashCode();
    }

    /**
     * The key for a seed: hex of the first 16 bytes of its SHA-256.
     */
    public static String generateKey(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            // 16 bytes give 32 upper-case hex characters.
            return toHex(digest, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String plain, String key) {
        try {
            // PKCS5 pads to whole 16-byte blocks: 5 UTF-8 bytes become 16 bytes (32 hex
            // characters), and 16 bytes become 32 (64 hex characters).
            return toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)), -1);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plain text, or null when the text is not hex encrypted with this key.
     */
    public static String decrypt(String hex, String key) {
        // Each byte takes two hex digits, so an odd length cannot be valid.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | NumberFormatException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Only the first 16 bytes of the key's UTF-8 are used, so a 32-character key from
        // generateKey contributes its first 16 characters. A shorter key makes SecretKeySpec throw
        // IllegalArgumentException, which neither method catches.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, 16, "AES"));
        return cipher;
    }

    private static String toHex(byte[] bytes, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < (length < 0 ? bytes.length : length); i++) {
            // %02X prints a byte's unsigned value: -1 becomes FF.
            hex.append(String.format("%02X", bytes[i]));
        }
        return hex.toString();
    }
}
