package com.ralvalor.ra.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface SM2ObjectIdentifiers {
	/**
	 * SM2 encryption definition
	 *
	 * <p>
	 * sm2 oid, relative to sm-scheme 1.2.156.10197:
     *
     *          sm2      --> oid    "1"
     *          sm2p256  --> oid    "1.301"
     *          sm2-verifyWithSm3   --> oid "1.501"
	 * </p>
	 */

    ASN1ObjectIdentifier sm2Algorithm                  			  = new ASN1ObjectIdentifier("1.2.156.10197.1");
    /**
     * sm2Algorithm already ends in .1, so this is 1.2.156.10197.1.301 and not the offset the
     * comment above suggests.
     */
    ASN1ObjectIdentifier sm2256                                   = sm2Algorithm.branch("301");
    ASN1ObjectIdentifier sm2SignWithSm3                           = sm2Algorithm.branch("501");
    /**
     * Resolves to 1.2.156.10197.1.301.1; the encrypt id below is ...301.3.
     */
    ASN1ObjectIdentifier sm2256_sign                          = sm2256.branch("1");
    ASN1ObjectIdentifier sm2256_encrypt                       = sm2256.branch("3");
    
}
