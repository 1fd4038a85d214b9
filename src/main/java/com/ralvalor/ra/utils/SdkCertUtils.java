/*
 * Converts certificates and keys to and from text. A certificate becomes single-line Base64, and a
 * Base64 elliptic-curve point becomes a PublicKey on a named curve, with sm2p256v1 as the SM2
 * case. convertECPublicKey uses byteMergerAll to add the uncompressed-point prefix before Bouncy
 * Castle decodes the point.
 */
package com.ralvalor.ra.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.encoders.Base64;

/**
 * 证书与公钥转换工具类
 */
public class SdkCertUtils {

    /**
     * 证书转为不换行的Base64字符串
     *
     * @param cert 证书
     * @return Base64格式的证书
     */
    public static String certToFullB64(X509Certificate cert) {
        try {
            return Base64.toBase64String(cert.getEncoded());
        } catch (CertificateEncodingException e) {
            // getEncoded's checked encoding failure is rethrown unchecked, so callers need no
            // throws clause.
            throw new IllegalArgumentException("证书编码异常", e);
        }
    }

    /**
     * 由SM2公钥点(04||X||Y 或 X||Y)的Base64生成公钥
     *
     * @param publicKey Base64格式的公钥点
     * @return 公钥
     */
    public static PublicKey convertSM2PublicKey(String publicKey) throws Exception {
        return convertECPublicKey(publicKey, "sm2p256v1");
    }

    /**
     * 由椭圆曲线公钥点(04||X||Y 或 X||Y)的Base64生成该曲线上的公钥
     *
     * @param publicKey Base64格式的公钥点
     * @param curveName 曲线名称
     * @return 公钥
     */
    public static PublicKey convertECPublicKey(String publicKey, String curveName) throws Exception {
        byte[] point = Base64.decode(publicKey);
        // An even length is taken as bare X||Y and gets the 0x04 prefix, so 64 bytes on sm2p256v1
        // become 65. An odd length, such as 65 bytes already led by 0x04, is passed on unchanged.
        if (point.length % 2 == 0) {
            point = byteMergerAll(new byte[]{0x04}, point);
        }
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curveName);
        // decodePoint throws if the bytes do not form a point on this curve, so a malformed key
        // fails here rather than in KeyFactory.
        ECPublicKeySpec keySpec = new ECPublicKeySpec(spec.getCurve().decodePoint(point), spec);
        return KeyFactory.getInstance("EC", new BouncyCastleProvider()).generatePublic(keySpec);
    }

    /**
     * 按顺序拼接多个字节数组
     *
     * @param values 字节数组
     * @return 拼接结果
     */
    public static byte[] byteMergerAll(byte[]... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] value : values) {
            // Arrays are copied in argument order. With no arguments the result is empty, and a
            // null element throws NullPointerException.
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }
}
