package com.ralvalor.ra.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface NISTObjectIdentifiers {
        /**
         * ECDSA signature definition
         * oid org.org1 iso(1)
         * oid org.org2 member-body(2)
         * oid org.org3 us(840)
         * oid org.org4 ansi-x962(10045)
         * oid org.org5 signatures(4)
         * oid org.org6 ecdsa-with-SHA2(3)
         *
         * ecdsa-with-SHA2 OBJECT IDENTIFIER ::= {
      *          iso(1)                  ---> oid "1"
      *          member-body(2)          ---> oid "2"
      *          us(840)                 ---> oid "840"
      *          ansi-X9-62(10045)       ---> oid "10045"
      *          signatures(4)           ---> oid "4"
      *          ecdsa-with-SHA2(3)      ---> oid "3"
      *
      *          ecdsa-with-SHA224       ---> oid "1"
      *          ecdsa-with-SHA256       ---> oid "2"
      *          ecdsa-with-SHA384       ---> oid "3"
      *          ecdsa-with-SHA512       ---> oid "4"
      */

        ASN1ObjectIdentifier nistSignAlgorithm  = new ASN1ObjectIdentifier("1.2.840.10045.4.3.2");    // Nist sign algorithm
        /**
         * This is a curve identifier, not a signature algorithm, so it belongs where a key's curve
         * is expected rather than where a signing OID is.
         */
        ASN1ObjectIdentifier nist256            = new ASN1ObjectIdentifier("1.2.840.10045.3.1.7");
        /**
         * Base arc for the derived ids below; each branch() call appends one arc to it.
         */
        ASN1ObjectIdentifier ansi_X9_62         = new ASN1ObjectIdentifier ("1.2.840.10045");
        ASN1ObjectIdentifier id_ecSigType       = ansi_X9_62.branch("4");
        ASN1ObjectIdentifier ecdsa_with_SHA2    = id_ecSigType.branch("3");
        /**
         * Resolves to 1.2.840.10045.4.3.2, the same value as nistSignAlgorithm, so the two fields
         * compare equal.
         */
        ASN1ObjectIdentifier sha256WithECDSA    = ecdsa_with_SHA2.branch("2");
        ASN1ObjectIdentifier sha384WithECDSA    = ecdsa_with_SHA2.branch("3");
        ASN1ObjectIdentifier sha512WithECDSA    = ecdsa_with_SHA2.branch("4");
        ASN1ObjectIdentifier nist384            = new ASN1ObjectIdentifier ("1.3.132.0.34");
        ASN1ObjectIdentifier nist512            = new ASN1ObjectIdentifier ("1.3.132.0.35");
}
