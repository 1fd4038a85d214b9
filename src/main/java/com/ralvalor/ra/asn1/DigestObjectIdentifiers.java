/*
 * Constant digest algorithm identifiers; interface fields are implicitly public static final.
 */
package com.ralvalor.ra.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface DigestObjectIdentifiers {
    // sm-scheme 1.2.156.10197.1
    // oid gmt 401   SM3
    ASN1ObjectIdentifier sm_scheme = new ASN1ObjectIdentifier("1.2.156.10197.1");
    /**
     * Branching appends one arc, so this is 1.2.156.10197.1.401.
     */
    ASN1ObjectIdentifier sm3 = sm_scheme.branch("401");
    ASN1ObjectIdentifier sha1 = new ASN1ObjectIdentifier("1.3.14.3.2.26");
}
