/*
 * Reads PKCS#10 requests given as Base64 text. parse strips PEM armour and whitespace,
 * verifyP10Info checks the request's signature against its own public key, and p10ToPublicKey
 * extracts that key.
 */
package com.ralvalor.ra.utils;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;

/**
 * PKCS#10证书请求工具类
 */
public class SdkP10Utils {

    /**
     * 校验P10：能够解析且自签名验证通过
     *
     * @param p10 Base64格式的P10，可带PEM头尾
     * @return 校验结果
     */
    public static boolean verifyP10Info(String p10) {
        try {
            JcaPKCS10CertificationRequest request = parse(p10);
            return request.isSignatureValid(new JcaContentVerifierProviderBuilder()
                    .setProvider(new BouncyCastleProvider()).build(request.getSubjectPublicKeyInfo()));
        } catch (Exception e) {
            // Any parse or verification exception, including one from a null argument, yields
            // false rather than an error.
            return false;
        }
    }

    /**
     * 从P10中获取公钥
     *
     * @param p10 Base64格式的P10，可带PEM头尾
     * @return 公钥
     */
    public static PublicKey p10ToPublicKey(String p10) {
        try {
            return parse(p10).setProvider(new BouncyCastleProvider()).getPublicKey();
        } catch (Exception e) {
            // Parse and key-extraction failures both surface as IllegalArgumentException with the
            // cause kept.
            throw new IllegalArgumentException("P10获取公钥失败", e);
        }
    }

    private static JcaPKCS10CertificationRequest parse(String p10) throws IOException {
        // The first pattern removes armour lines made only of capitals and spaces between dashes,
        // such as -----BEGIN CERTIFICATE REQUEST-----. The second removes every space and line
        // break, so wrapped PEM and bare Base64 decode alike.
        String b64 = p10.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return new JcaPKCS10CertificationRequest(Base64.decode(b64));
    }
}
