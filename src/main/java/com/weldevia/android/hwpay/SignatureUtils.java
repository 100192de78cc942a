package com.weldevia.android.hwpay;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付结果签名校验（SHA256withRSA，X.509 编码的公钥）
 */
public class SignatureUtils {

    /**
     * @param data      待校验的数据
     * @param signature Base64 编码的签名
     * @param publicKey Base64 编码的公钥
     * @return 签名有效时为true，参数为空或校验出错时为false
     */
    public static boolean verify(String data, String signature, String publicKey) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
