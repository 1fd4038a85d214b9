/*
 * Opens a PKCS#12 file through loadP12 with a Bouncy Castle provider and reads certificates from
 * it: getPublicKeyFromP12 returns the certificate under a given alias, or else that of the first
 * private-key entry, and getTrustCertFromP12 collects every trusted-certificate entry as X.509.
 * Each call reads the file again, and nothing is kept between calls.
 */
package com.ralvalor.ra.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * PKCS#12密钥库工具类
 */
public class KeyStoreUtils {

    /**
     * 从p12文件中获取证书
     *
     * @param alias    别名，为空时取第一个私钥条目的证书
     * @param path     p12文件路径
     * @param password p12文件密码
     * @return 证书
     */
    public static Certificate getPublicKeyFromP12(String alias, String path, String password) throws Exception {
        KeyStore keyStore = loadP12(path, password);
        // A given alias is returned as is, so an alias missing from the store gives null from
        // KeyStore.getCertificate rather than the exception below.
        if (alias != null) {
            return keyStore.getCertificate(alias);
        }
        // Aliases are walked in the store's own order and the first key entry wins, so a store
        // holding only trusted certificates ends at the exception.
        for (String name : Collections.list(keyStore.aliases())) {
            if (keyStore.isKeyEntry(name)) {
                return keyStore.getCertificate(name);
            }
        }
        throw new RuntimeException("p12文件中没有私钥条目");
    }

    /**
     * 从p12信任库中获取全部信任证书
     *
     * @param password p12文件密码
     * @param path     p12文件路径
     * @return 信任证书
     */
    public static X509Certificate[] getTrustCertFromP12(String password, String path) throws Exception {
        KeyStore keyStore = loadP12(path, password);
        List<X509Certificate> certs = new ArrayList<X509Certificate>();
        for (String name : Collections.list(keyStore.aliases())) {
            if (keyStore.isCertificateEntry(name)) {
                // Each trusted entry is cast to X509Certificate, so a non-X.509 entry throws
                // ClassCastException.
                certs.add((X509Certificate) keyStore.getCertificate(name));
            }
        }
        // A store with no trusted entries gives a zero-length array, not null.
        return certs.toArray(new X509Certificate[0]);
    }

    private static KeyStore loadP12(String path, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        InputStream in = new FileInputStream(path);
        try {
            // A null password throws NullPointerException before loading, and a wrong one makes
            // load throw; the finally block closes the stream either way.
            keyStore.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        return keyStore;
    }
}
