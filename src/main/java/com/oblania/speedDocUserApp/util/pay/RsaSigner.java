/*
 * Signs a UTF-8 string with an RSA private key given as Base64 PKCS#8 text. It uses SHA256withRSA
 * when useRsa2 is true and SHA1withRSA otherwise, and returns the signature as Base64. Any
 * failure, such as malformed key text, is printed and null is returned.
 */
package com.oblania.speedDocUserApp.util.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名
 */


public class RsaSigner {
    private static final String RSA_ALGORITHM = "RSA";
    private static final String SHA256_ALGORITHM = "SHA256WithRSA";
    private static final String SHA1_ALGORITHM = "SHA1WithRSA";
    private static final String CHARSET = "UTF-8";

    private static String getSignAlgorithm(boolean useRsa2) {
        return useRsa2 ? SHA256_ALGORITHM : SHA1_ALGORITHM;
    }

    /**
     * 私钥签名内容
     * @param content
     * @param privateKey
     * @param useRsa2
     * @return
     */
    public static String sign(String content, String privateKey, boolean useRsa2) {
        String sign = null;
        try {
            // If the key text is not valid Base64, Base64Coder.decode returns null. The key spec
            // constructor then throws, and the catch below turns that into a null result.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64Coder.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance(RSA_ALGORITHM);
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            java.security.Signature signature = java.security.Signature
                    .getInstance(getSignAlgorithm(useRsa2));
            signature.initSign(priKey);
            // The bytes signed are the UTF-8 encoding of content, so the verifier must encode the
            // same text the same way.
            signature.update(content.getBytes(CHARSET));
            byte[] signed = signature.sign();
            sign = Base64Coder.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

}
