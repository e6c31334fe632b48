/*
 * Encrypts and decrypts stored strings with one AES key derived from the package name. The
 * instance is cached in a static singleton, so the first Context's package fixes the key for the
 * process. Text goes in as UTF-8 and comes out as Base64.
 */
package m.client.push.library.utils;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 저장소 문자열 암호화 (AES, UTF-8 텍스트 -> Base64 텍스트).
 * PushUtils 가 암호화된 키로 항목을 찾으므로 같은 텍스트는 항상 같은 결과로 암호화된다.
 * 키는 앱의 패키지명에서 만든다.
 */
public class PushAESUtil {
    private static PushAESUtil mInstance;
    private final SecretKeySpec mKey;

    private PushAESUtil(String packageName) throws Exception {
        // The key is the first 16 bytes of the SHA-256 digest, giving a 128-bit AES key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(packageName.getBytes("UTF-8"));
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, 16);
        mKey = new SecretKeySpec(key, "AES");
    }

    public static synchronized PushAESUtil getInstance(Context context) throws Exception {
        if (mInstance == null) {
            mInstance = new PushAESUtil(context.getPackageName());
        }
        return mInstance;
    }

    public String encrypt(String text) throws Exception {
        // A new Cipher per call keeps calls independent; ECB with no IV makes equal input give
        // equal output, which lookups by encrypted key depend on.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 이 클래스가 암호화한 텍스트가 아니면 예외를 던진다.
     */
    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        // Text that is not Base64 or was made under another key throws instead of returning.
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }
}
