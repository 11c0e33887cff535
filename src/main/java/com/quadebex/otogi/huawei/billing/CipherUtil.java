package com.quadebex.otogi.huawei.billing;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies purchase data against its signature.
 */
public class CipherUtil {
    private static final String TAG = "CipherUtil";

    /**
     * Checks a SHA256WithRSA signature.
     *
     * @param content   the signed purchase data
     * @param sign      the signature, in base64
     * @param publicKey the X.509 public key, in base64
     * @return true only if the signature verifies; false on any failure
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            // The digest is SHA-256, so a signature made with another digest does not verify.
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(key);
            // The content must be the exact signed string; any change in whitespace or field order
            // fails.
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "doCheck failed", e);
            return false;
        }
    }
}
