package com.ralvalor.ra.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface SymmetryObjectIdentifiers {
	/**
	 * SM4 encryption definition
	 *
	 * sm4 oid has the same base id as sm2(sm-scheme oid)
	 * oid gmt 104   SM4
	 */

    ASN1ObjectIdentifier sm4 		= new ASN1ObjectIdentifier("1.2.156.10197.1.104");
    /**
     * This lives under 1.2.156.10197.6, not under the .1 algorithm arc that sm4 uses.
     */
    ASN1ObjectIdentifier contentType    = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
}
