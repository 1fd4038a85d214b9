/*
 * Constant HMAC algorithm identifiers, all branched from one shared arc; interface fields are
 * implicitly public static final, so naming the interface is enough to use them.
 */
package com.ralvalor.ra.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface HmacObjectIdentifiers {

    /**
     * Base arc 1.2.840.113549.2; each identifier below appends one arc, e.g. branch("9") gives
     * 1.2.840.113549.2.9.
     */
    ASN1ObjectIdentifier   digestAlgorithm                     = new ASN1ObjectIdentifier("1.2.840.113549.2");
    /**
     * intern() returns the canonical shared instance for an equal identifier, so equal values
     * reuse one object.
     */
    ASN1ObjectIdentifier   id_hmacWithSHA1                     = digestAlgorithm.branch("7").intern();
    ASN1ObjectIdentifier   HmacWithSHA224                      = digestAlgorithm.branch("8").intern();
    ASN1ObjectIdentifier   HmacWithSHA256                      = digestAlgorithm.branch("9").intern();
    ASN1ObjectIdentifier   HmacWithSHA384                      = digestAlgorithm.branch("10").intern();
    ASN1ObjectIdentifier   HmacWithSHA512                      = digestAlgorithm.branch("11").intern();

}
