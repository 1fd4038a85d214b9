package com.ralvalor.ra.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface RsaObjectIdentifiers {
	
	/**
	 * RSA encryption definition
	 * oid org.org1 iso(1)
	 * oid org.org2 member-body(2)
	 * oid org.org3 us(840)
	 * oid org.org4 rsadsi(113549)
	 * oid org.org5 pkcs(1)
	 * oid org.org6 pkcs-1(1)
	 * 
	 */
	
    /**
     * <pre>
     *  pkcs-1 OBJECT IDENTIFIER ::= {
      *         iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) 1 }
     *
     * </pre>
     */
	
	ASN1ObjectIdentifier  rsaAlgorithm                  = new ASN1ObjectIdentifier("1.2.840.113549.1.1");
   
    /**
     * Each id appends one arc to 1.2.840.113549.1.1, e.g. sha256WithRSA is 1.2.840.113549.1.1.11;
     * the arcs do not rise evenly with hash size.
     */
    ASN1ObjectIdentifier   sha1WithRSA                   = rsaAlgorithm.branch("5");
    ASN1ObjectIdentifier   sha256WithRSA                 = rsaAlgorithm.branch("11");
    ASN1ObjectIdentifier   sha384WithRSA                 = rsaAlgorithm.branch("12");
    ASN1ObjectIdentifier   sha512WithRSA                 = rsaAlgorithm.branch("13");
    /**
     * Arc .1 names the RSA key type itself rather than any hash-and-sign pairing.
     */
    ASN1ObjectIdentifier   rsaEncryption                 = rsaAlgorithm.branch("1");

}
