package com.ralvalor.ra.utils;

import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

import com.ralvalor.ra.ennum.SignatureAlgorithmEnum;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 基于Bouncy Castle的验签工具类
 */
public class SdkBCUtils {

    /**
     * 验证签名值
     *
     * @param algOid    签名算法OID
     * @param publicKey 验签公钥
     * @param data      原文
     * @param signature 签名值
     * @return 验证结果
     */
    public static boolean verifyCertByBC(String algOid, PublicKey publicKey, byte[] data, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance(SignatureAlgorithmEnum.getName(algOid), new BouncyCastleProvider());
        verifier.initVerify(publicKey);
        verifier.update(data);
        return verifier.verify(signature);
    }

    /**
     * 验证证书是否由该公钥对应的私钥签发
     *
     * @param cert            证书
     * @param issuerPublicKey 签发者公钥
     * @return 验证结果
     */
    public static boolean verifyCertByBC(X509Certificate cert, PublicKey issuerPublicKey) {
        try {
            cert.verify(issuerPublicKey, new BouncyCastleProvider());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
