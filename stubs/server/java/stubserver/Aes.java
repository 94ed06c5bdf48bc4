package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5Padding, key = UTF-8 bytes of the key text, random IV before the ciphertext, Base64. */
class Aes {
    static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] ct = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, 16 + ct.length);
            System.arraycopy(ct, 0, all, 16, ct.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String text, String key) throws Exception {
        byte[] all = Base64.getDecoder().decode(text);
        return new String(cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(all, 16))
                .doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return c;
    }

    /** The JSON in the form field "msg", encrypted with the appkey handed out with the caller's appToken. */
    static JsonObject msg(State st, Api.Req r) {
        JsonObject t = null;
        for (JsonObject x : st.t("tokens")) if (State.S(x, "token").equals(r.s("appToken"))) t = x;
        if (t == null) throw new Api.Fail(-100);
        try {
            return JsonParser.parseString(decrypt(r.s("msg"), State.S(t, "appkey"))).getAsJsonObject();
        } catch (Exception e) {
            throw new Api.Fail(-4);
        }
    }
}
