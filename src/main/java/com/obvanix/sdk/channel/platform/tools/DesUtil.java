package com.obvanix.sdk.channel.platform.tools;

import android.util.Base64;

import com.obvanix.sdk.channel.platform.core.InstanceCore;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The gateway's encoded bodies: "pdxv" then the Base64 of the text encrypted with DES
 * (ECB, PKCS5 padding) under the first eight bytes of the app key. Other bodies are plain text.
 */
public class DesUtil {
    public static final String PDXV = "pdxv";

    /** The text of a gateway body, decoded when it is encoded; the body itself when it cannot be. */
    public static String getPdxvReceiveString(String body) {
        // A null body stays null. Plain bodies pass through, so callers need not know which kind
        // came.
        if (body == null || !body.startsWith(PDXV)) {
            return body;
        }
        try {
            // A key shorter than eight bytes is padded with zero bytes, and a longer one is cut,
            // e.g. a 12-byte key keeps bytes 0 to 7.
            byte[] key = Arrays.copyOf(InstanceCore.getConfig().getAppKey().getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            return new String(cipher.doFinal(Base64.decode(body.substring(PDXV.length()), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PlatformLog.e(e);
            // A body that fails to decode (bad Base64, wrong key, bad padding) is returned as it
            // came, still starting with the mark.
            return body;
        }
    }
}
