/*
 * Exercises PKIMessageHelper's static conversions and response parsing against one RSA certificate
 * built once in makeCert. The tests cover decoding a certificate from DER, PEM, Base64 and hex,
 * the cases hex2byte rejects, and how resolveVarietyRepMessage turns failed CMP replies into error
 * codes. The errorCode helper wraps a bare body in a minimal message, so each case only builds the
 * body.
 */
package com.ralvalor.ra.helper;

import static com.ralvalor.ra.helper.PKIMessageHelper.*;
import static org.junit.Assert.*;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.KeyRecRepContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevRepContentBuilder;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralvalor.ra.bean.Result;
import com.ralvalor.ra.error.ErrorEnum;

import standin.ra.RaKeys;

public class PKIMessageHelperTest {

    private static X509Certificate cert;
    private static byte[] der;

    @BeforeClass
    public static void makeCert() throws Exception {
        // Built once for the class, and der holds the same certificate's encoding, so every test
        // compares against one object.
        cert = new RaKeys("RSA").systemCert;
        der = cert.getEncoded();
    }

    @Test
    public void convertsCertFromDerPemBase64AndHex() {
        assertEquals(cert, convertDerCertToCert(der));
        // The PEM form is built from the helper's own CERT_HEAD and CERT_TAIL constants and must
        // decode to the same certificate as the DER.
        assertEquals(cert, convertDerCertToCert((CERT_HEAD + "\n" + b64() + "\n" + CERT_TAIL).getBytes()));
        assertEquals(cert, getCertFromB64(b64()));
        assertEquals(cert, getCertFromStr16(Hex.toHexString(der).toUpperCase()));
    }

    /** Text the certificate factory can't read falls back to Base64, then hex; anything else gives null. */
    @Test
    public void convertDerCertToCertFallsBackToBase64AndHexText() {
        assertEquals(cert, convertDerCertToCert(b64().getBytes()));
        // The Java literal \\r\\n puts backslash, r, backslash, n into the text rather than a line
        // break, and decoding must still succeed.
        assertEquals(cert, convertDerCertToCert((CERT_HEAD + "\\r\\n" + b64() + "\\r\\n" + CERT_TAIL).getBytes()));
        assertEquals(cert, convertDerCertToCert(Hex.toHexString(der).getBytes()));
        assertNull(convertDerCertToCert("not a certificate".getBytes()));
    }

    @Test
    public void hex2byteRejectsOddLengthNullAndBadDigits() {
        // 0a gives 10, 0B gives 11 and fF gives -1, because 0xFF wraps to -1 in a signed byte, so
        // both letter cases are accepted.
        assertArrayEquals(new byte[]{10, 11, -1}, hex2byte("0a0BfF"));
        assertNull(hex2byte("0a0"));
        assertNull(hex2byte(null));
        assertNull(hex2byte("0g"));
    }

    /** A recovery answer without its certificates, and a rejected revocation, are failures. */
    @Test
    public void recoveryWithoutCertificatesAndRejectedRevocationFail() throws Exception {
        PKIStatusInfo granted = new PKIStatusInfo(PKIStatus.granted);
        // The key-recovery reply carries only a granted status and no certificates, so even a
        // granted reply is reported as a failure.
        assertEquals(ErrorEnum.NO_X509_CERT_FOR_RECEIVED.code, errorCode(new PKIBody(PKIBody.TYPE_KEY_RECOVERY_REP,
                KeyRecRepContent.getInstance(new DERSequence(granted)))));
        PKIStatusInfo rejected = new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText("not revoked"), new PKIFailureInfo(20104));
        // The failure info's integer comes back unchanged as the error code.
        assertEquals(20104, errorCode(new PKIBody(PKIBody.TYPE_REVOCATION_REP, new RevRepContentBuilder().add(rejected).build())));
    }

    private static int errorCode(PKIBody body) throws Exception {
        GeneralName ra = new GeneralName(GeneralName.uniformResourceIdentifier, "RA");
        // Sender and recipient are the same URI name, and the header's 2 is the CMP protocol
        // version number.
        Result result = resolveVarietyRepMessage(new PKIMessage(new PKIHeader(2, ra, ra), body).getEncoded(), "1", 1);
        assertFalse(result.isSuccess());
        return result.getErrorMsg().getErrorCode();
    }

    private static String b64() {
        return Base64.toBase64String(der);
    }
}
