/*
 * Certificate helpers: one orders a chain from the root downward, the other reads a subject DN as
 * text with its RDN order kept.
 */
package com.ralvalor.ra.utils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * 证书工具类
 */
public class CertUtils {

    /**
     * 将证书链排序为从根证书到下级证书的顺序。找不到上级关系的证书按原顺序放在最后。
     *
     * @param certs 证书列表
     * @return 排序后的证书列表
     */
    public static List<X509Certificate> sortCerts(List<X509Certificate> certs) {
        // The method sorts a copy, so the caller's list is never changed. Each round moves one
        // certificate from rest to sorted.
        List<X509Certificate> rest = new ArrayList<X509Certificate>(certs);
        List<X509Certificate> sorted = new ArrayList<X509Certificate>();
        X500Principal parent = null;
        while (!rest.isEmpty()) {
            X509Certificate next = null;
            for (X509Certificate cert : rest) {
                X500Principal issuer = cert.getIssuerX500Principal();
                // The first round looks for a self-issued certificate, whose issuer equals its
                // subject; each later round looks for one issued by the subject last picked. Given
                // [user, root, sub], where root issues sub and sub issues user, the rounds pick
                // root, then sub, then user. When two certificates match, the earlier one in the
                // input wins.
                if (parent == null ? issuer.equals(cert.getSubjectX500Principal()) : issuer.equals(parent)) {
                    next = cert;
                    break;
                }
            }
            // A list with no self-issued certificate comes back in its input order.
            if (next == null) {
                sorted.addAll(rest);
                break;
            }
            sorted.add(next);
            rest.remove(next);
            parent = next.getSubjectX500Principal();
        }
        return sorted;
    }

    /**
     * 获取证书主题DN，RDN保持证书中的编码顺序
     *
     * @param cert 证书
     * @return 主题DN字符串
     */
    public static String getSubjectByX509Cert(X509Certificate cert) {
        return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString();
    }
}
