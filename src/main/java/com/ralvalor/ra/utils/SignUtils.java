/*
 * Provides static helpers that sign, verify, encrypt and hash strings, and that load private keys
 * from PEM or PKCS#12 files, using Bouncy Castle. Text inputs become bytes through the platform
 * default charset. Binary results (signatures, ciphertext and digests) come back as Base64
 * strings, so verify expects a signature in the same Base64 form that sign produces. The key
 * loaders return a PrivateKey that can go straight into sign or, as a Key, into encryption. No
 * state is shared beyond the provider registration in the static block.
 */
package com.ralvalor.ra.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.util.Enumeration;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

@SuppressWarnings("restriction")
public class SignUtils {
    static {
        // Registers Bouncy Castle so the "BC" name passed to getInstance below resolves;
        // Security.addProvider does nothing and returns -1 when a provider of that name is already
        // installed, so SignedDataUtils registering it too causes no conflict.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 产生签名值
     *
     * @param algName    算法名称
     * @param key        签名私钥
     * @param clearValue 明文值
     * @return BASE64格式的签名值
     * @throws RuntimeException 产生签名值异常
     */
    public static String sign(String algName, PrivateKey key, String clearValue) {
        // Any failure, such as an unknown algorithm name or a key that does not fit it, is wrapped
        // in an unchecked exception, whereas verify and encryption throw checked ones.
        try {
            Signature signature = Signature.getInstance(algName, "BC");
            signature.initSign(key);
            // getBytes() uses the platform default charset, so the verifying side must encode
            // clearValue the same way for the signature to match.
            signature.update(clearValue.getBytes());
            return new String(Base64.encode(signature.sign()));
        } catch (Exception e) {
            throw new RuntimeException("签名失败", e);
        }
    }

    /**
     * 验证签名值
     *
     * @param algName    算法名称
     * @param key        验签公钥
     * @param clearValue 明文值
     * @param sign       签名值
     * @return 验证结果
     * @throws Exception 验证签名值异常
     */
    public static boolean verify(String algName, PublicKey key, String clearValue, String sign) throws Exception {
        Signature signature = Signature.getInstance(algName, "BC");
        signature.initVerify(key);
        signature.update(clearValue.getBytes());
        // The signature is expected as Base64 text, as sign produces it, and is decoded before
        // comparison; a signature that does not match yields false.
        return signature.verify(Base64.decode(sign.getBytes()));
    }

    /**
     * 加密
     *
     * @param algName    算法名称
     * @param key        加密密钥
     * @param clearValue 明文值
     * @return 密文值
     * @throws Exception 加密异常
     */
    public static String encryption(String algName, Key key, String clearValue) throws Exception {
        Cipher cipher = Cipher.getInstance(algName, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] result = cipher.doFinal(clearValue.getBytes());
        return new String(Base64.encode(result));
    }

    /**
     * 计算摘要值
     *
     * @param algId      摘要算法id：1为SM3，2为SHA1，3为SHA256
     * @param clearValue 明文值
     * @return BASE64格式的摘要值
     * @throws Exception 计算摘要异常
     */
    public static String hash(int algId, String clearValue) throws Exception {
        // algId 1 selects SM3 and 3 selects SHA-256, both 32-byte outputs that give 44 Base64
        // characters; 2 selects SHA-1, 20 bytes giving 28 characters; any other id is rejected.
        Digest digest = null;
        switch (algId) {
            case 1:
                digest = new SM3Digest();
                break;
            case 2:
                digest = new SHA1Digest();
                break;
            case 3:
                digest = new SHA256Digest();
                break;
            default:
                throw new RuntimeException("不支持的hash算法id:" + algId);
        }

        byte[] data = clearValue.getBytes();
        digest.update(data, 0, data.length);
        // The output buffer is sized from the chosen digest, so doFinal fills it exactly.
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);
        return new String(Base64.encode(result));
    }

    /**
     * 从pem格式的文件中获取私钥
     *
     * @param path 私钥文件路径
     * @return 密钥对象
     * @throws Exception 解析私钥异常
     */
    public static PrivateKey getPrivateKey(String path) throws Exception {
        // Passes a null password, which suits unencrypted PEM keys; an encrypted key needs the
        // two-argument form.
        return getPrivateKey(path, null);
    }

    /**
     * 从pem格式的文件中获取私钥，加密的私钥用口令解密
     *
     * @param path     私钥文件路径
     * @param password 私钥口令，私钥未加密时可为null
     * @return 密钥对象
     * @throws Exception 解析私钥异常
     */
    public static PrivateKey getPrivateKey(String path, char[] password) throws Exception {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException("文件不存在");
        }
        Object object;
        // Only the first PEM object in the file is read, and the reader is closed before the key
        // is converted.
        try (PEMParser pemParser = new PEMParser(new FileReader(path))) {
            object = pemParser.readObject();
        }
        // The decryptor is built in every case but is used only when the parsed object is an
        // encrypted key pair.
        PEMDecryptorProvider decProv =
                new JcePEMDecryptorProviderBuilder().build(password);
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
        KeyPair kp;
        if (object instanceof PEMEncryptedKeyPair) {
            kp = converter.getKeyPair(((PEMEncryptedKeyPair) object).decryptKeyPair(decProv));
        } else {
            // Any object that is neither an encrypted nor a plain key pair, such as a bare PKCS#8
            // key or a certificate, fails with a ClassCastException here.
            kp = converter.getKeyPair((PEMKeyPair) object);
        }
        return kp.getPrivate();
    }

    /**
     * 从p12格式的证书中获取私钥
     *
     * @param path     证书路径
     * @param password 证书密码
     * @return 私钥
     * @throws Exception 解析异常
     */
    public static PrivateKey getPrivateKeyFromP12(String path, char[] password) throws Exception {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException("文件不存在");
        }
        // A fresh provider instance is passed directly, so this keystore does not rely on the
        // global registration.
        KeyStore keyStore = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        try (FileInputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        Enumeration<String> aliases = keyStore.aliases();
        PrivateKey key = null;
        while (aliases.hasMoreElements()) {
            String name = aliases.nextElement();
            // The store password also unlocks each key entry; getKey returns null for
            // certificate-only entries, so the loop returns the first alias that actually holds a
            // key.
            key = (PrivateKey) keyStore.getKey(name, password);
            if (null != key) {
                return key;
            }
        }
        // Reached when no alias yields a key, which includes an empty store.
        throw new RuntimeException("解析pfx文件失败");
    }
}
