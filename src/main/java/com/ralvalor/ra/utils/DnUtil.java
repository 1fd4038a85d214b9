/*
 * Turns a DN string into an X500Name whose attribute keywords follow RFC 4519. A string such as
 * CN=user,O=org,C=CN keeps CN as its first RDN.
 */
package com.ralvalor.ra.utils;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x500.style.RFC4519Style;

/**
 * DN工具类
 */
public class DnUtil {

    /**
     * 按RFC4519的属性名解析DN字符串，保持字符串中RDN的顺序
     *
     * @param dn DN字符串，如 CN=user,O=org,C=CN
     * @return X500Name
     */
    public static X500Name getRFC4519X500Name(String dn) {
        return new X500Name(RFC4519Style.INSTANCE, IETFUtils.rDNsFromString(dn, RFC4519Style.INSTANCE));
    }
}
