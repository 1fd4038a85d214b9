/*
 * Holds the seven parts of a PKCS#7 SignedAndEnvelopedData and turns them into one DER SEQUENCE,
 * in the order of the ASN.1 definition. The caller builds every part, including each SET, and
 * passes them all to the constructor. toASN1Primitive then adds the parts in order and wraps the
 * two optional sets in context tags only when they are present. getDEREncoded gives back the
 * resulting bytes.
 */
package com.ralvalor.ra.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;

/**
 * PKCS#7 SignedAndEnvelopedData:
 * <pre>
 * SignedAndEnvelopedData ::= SEQUENCE {
 *     version Version,
 *     recipientInfos RecipientInfos,
 *     digestAlgorithms DigestAlgorithmIdentifiers,
 *     encryptedContentInfo EncryptedContentInfo,
 *     certificates [0] IMPLICIT ExtendedCertificatesAndCertificates OPTIONAL,
 *     crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *     signerInfos SignerInfos }
 * </pre>
 */
public class SignedAndEnvelopedData extends ASN1Object {

    /**
     * The constructor checks none of these fields; toASN1Primitive skips only certificates and
     * crls when they are null, and adds the other five as they are.
     */
    private ASN1Integer version;
    private ASN1Set recipientInfos;
    private ASN1Set digestAlgorithms;
    private EncryptedContentInfo encryptedContentInfo;
    private ASN1Set certificates;
    private ASN1Set crls;
    private ASN1Set signerInfos;

    public SignedAndEnvelopedData(ASN1Integer version, ASN1Set recipientInfos, ASN1Set digestAlgorithms,
                                  EncryptedContentInfo encryptedContentInfo, ASN1Set certificates, ASN1Set crls,
                                  ASN1Set signerInfos) {
        this.version = version;
        this.recipientInfos = recipientInfos;
        this.digestAlgorithms = digestAlgorithms;
        this.encryptedContentInfo = encryptedContentInfo;
        this.certificates = certificates;
        this.crls = crls;
        this.signerInfos = signerInfos;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(recipientInfos);
        v.add(digestAlgorithms);
        v.add(encryptedContentInfo);
        if (certificates != null) {
            // Passing false as the explicit flag gives the IMPLICIT tagging the definition asks
            // for: the context tag [0] replaces the SET tag instead of wrapping it.
            v.add(new DERTaggedObject(false, 0, certificates));
        }
        if (crls != null) {
            v.add(new DERTaggedObject(false, 1, crls));
        }
        // signerInfos must stay last, after the optional tagged sets, because the SEQUENCE order
        // is part of the encoding.
        v.add(signerInfos);
        return new DERSequence(v);
    }

    /**
     * DER encoding of the structure, or null when it cannot be encoded.
     */
    public byte[] getDEREncoded() {
        // An IOException from the encoder becomes a null result, so a caller has to check for null
        // before using the bytes.
        try {
            return getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }
}
