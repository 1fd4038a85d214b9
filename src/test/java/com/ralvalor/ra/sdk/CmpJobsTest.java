/*
 * Tests the issue flow over CMP through SDKService. Each test takes an application from ra.apply
 * and a PKCS#10 built from a fresh key pair, then calls generateUserCert in its 3- or 4-argument
 * form, followed by confirm or error messages and the queries that read back what was issued. The
 * static state is shared: rsa() resets ra and sdk to RSA before every test, and issued holds one
 * dual issuance created on first use and reused by the query tests. The apply status is checked
 * along the way: 2 before generation, 4 after it, 5 once confirmed and 6 after an error message.
 */
package com.ralvalor.ra.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;

import static com.ralvalor.ra.sdk.StandInRaSupport.*;

import com.ralvalor.ra.bean.BaseCertApply;
import com.ralvalor.ra.bean.CertApplyInfo;
import com.ralvalor.ra.bean.CertBaseInfo;
import com.ralvalor.ra.bean.ErrorMsg;
import com.ralvalor.ra.bean.Result;
import com.ralvalor.ra.bean.UserCertInfo;
import com.ralvalor.ra.bean.UserCertRep;
import com.ralvalor.ra.bean.UserCertReq;
import com.ralvalor.ra.bean.UserCertStr;
import com.ralvalor.ra.bean.UserInfo;

/**
 * An issue application's certificates over CMP from the stand-in RA (a
 * PKCS#10 made here), confirm and error messages, and the certificate queries that follow.
 */
public class CmpJobsTest {

    /**
     * DAY is in milliseconds, and 30 * DAY is 2,592,000,000, which only fits because 24L makes the
     * product a long.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static StandInRaSupport ra;
    private static SDKService sdk;
    /** A dual certificate issued (and confirmed) with RSA keys, for the queries. */
    private static Issued issued;

    @Before
    public void rsa() throws Exception {
        use("RSA");
    }

    /** Starts the stand-in RA of this key type once, and points the SDK (its config is static) at it. */
    private static void use(String keyType) throws Exception {
        ra = StandInRaSupport.shared(keyType);
        sdk = SDKService.getInstance();
    }

    /**
     * The issuance is lazy and static, so all query tests see the same certificates. It is only
     * called from tests that keep the RSA setting from rsa(), so it is always issued with RSA
     * keys.
     */
    private static Issued issued() throws Exception {
        if (issued == null) {
            issued = ra.issue(DUAL);
        }
        return issued;
    }

    private static int status(String applyNo) {
        // Reads the status of the issue application, which is type 1.
        return ((CertApplyInfo) ok(sdk.getUserCertApplyInfo(1, applyNo))).getIssueApplyInfo().getApplyStatus();
    }

    /** The signing certificate holds the P10's key, the DN and the validity applied for, issued by the CA. */
    private static void assertIssued(Applied a, KeyPair keys, X509Certificate sign) {
        assertArrayEquals(keys.getPublic().getEncoded(), sign.getPublicKey().getEncoded());
        assertEquals(new X500Name(a.dn), X500Name.getInstance(sign.getSubjectX500Principal().getEncoded()));
        assertEquals(ra.ra.keys.caCert.getSubjectX500Principal(), sign.getIssuerX500Principal());
        // ra.apply applications are expected to ask for 30 days, matching the getCertValidity of
        // 30 in the list query.
        assertEquals(30 * DAY, sign.getNotAfter().getTime() - sign.getNotBefore().getTime());
        // Index 0 is digitalSignature in X.509's key-usage bit order; the encryption certificate
        // is checked at index 2, keyEncipherment.
        assertTrue("digitalSignature", sign.getKeyUsage()[0]);
    }

    // ------------------------------------------------------------------ generateUserCert

    @Test
    public void generateUserCertIssuesDualCertificatesWithRsaKeys() throws Exception {
        // Key format 2 goes with RSA here, and 3 with SM2 below, as passed to the 4-argument
        // generateUserCert.
        issueDual("RSA", 2);
    }

    @Test
    public void generateUserCertIssuesDualCertificatesWithSm2Keys() throws Exception {
        issueDual("SM2", 3);
    }

    /**
     * The 4-argument form with a key format: the signing certificate for the P10's key, and an
     * encryption certificate whose private key comes encrypted to that key (an EncryptedValue).
     */
    private void issueDual(String keyType, int keyFormat) throws Exception {
        use(keyType);
        Applied a = ra.apply(DUAL);
        KeyPair keys = ra.ra.keys.newKeyPair();
        UserCertRep rep = (UserCertRep) ok(sdk.generateUserCert(1, a.applyNo, req(a.codes, ra.p10(keys)), keyFormat));
        X509Certificate sign = cert(rep.getSignCert());
        X509Certificate enc = cert(rep.getEncCert());
        assertIssued(a, keys, sign);
        assertEquals(new X500Name(a.dn), X500Name.getInstance(enc.getSubjectX500Principal().getEncoded()));
        assertTrue("keyEncipherment", enc.getKeyUsage()[2]);

        boolean rsa = "RSA".equals(keyType);
        // The EncryptedValue's parts are used in turn: encSymmKey is unwrapped with the P10's
        // private key, symmAlg's parameters give the IV, and encValue holds the PKCS#8 key.
        EncryptedValue value = EncryptedValue.getInstance(Base64.decode(rep.getEncPriKey()));
        // RSA with PKCS#1 padding for RSA and SM2 otherwise, with the content cipher AES or SM4 in
        // CBC mode to match.
        Cipher unwrap = Cipher.getInstance(rsa ? "RSA/ECB/PKCS1Padding" : "SM2", "BC");
        unwrap.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] symmetricKey = unwrap.doFinal(value.getEncSymmKey().getOctets());
        Cipher decrypt = Cipher.getInstance(rsa ? "AES/CBC/PKCS5Padding" : "SM4/CBC/PKCS5Padding", "BC");
        decrypt.init(Cipher.DECRYPT_MODE, new SecretKeySpec(symmetricKey, rsa ? "AES" : "SM4"),
                new IvParameterSpec(ASN1OctetString.getInstance(value.getSymmAlg().getParameters()).getOctets()));
        PrivateKey encKey = KeyFactory.getInstance(rsa ? "RSA" : "EC", "BC")
                .generatePrivate(new PKCS8EncodedKeySpec(decrypt.doFinal(value.getEncValue().getOctets())));
        Signature signature = Signature.getInstance(ra.ra.keys.sigAlgName(), "BC");
        signature.initSign(encKey);
        // Signing the DN with the decrypted key and verifying with the encryption certificate's
        // public key shows the two form one pair.
        signature.update(a.dn.getBytes("UTF-8"));
        byte[] proof = signature.sign();
        signature.initVerify(enc.getPublicKey());
        signature.update(a.dn.getBytes("UTF-8"));
        assertTrue("the encrypted key is the encryption certificate's", signature.verify(proof));
        // Status 4 means the certificates are issued but the application is not yet confirmed.
        assertEquals(4, status(a.applyNo));
    }

    /** The 3-argument form, for a checked single-certificate application. */
    @Test
    public void generateUserCertIssuesASingleCertificateAfterTheCheck() throws Exception {
        // Unlike issueDual, no key format is passed here.
        Applied a = ra.apply(SINGLE);
        KeyPair keys = ra.ra.keys.newKeyPair();
        UserCertRep rep = (UserCertRep) ok(sdk.generateUserCert(1, a.applyNo, req(a.codes, ra.p10(keys))));
        assertIssued(a, keys, cert(rep.getSignCert()));
        assertNull(rep.getEncCert());
        assertNull(rep.getEncPriKey());
    }

    // ------------------------------------------------------------------ confirm and error

    @Test
    public void certApplyConfirmMsgClosesTheApplication() throws Exception {
        Applied a = ra.apply(SINGLE);
        ok(sdk.generateUserCert(1, a.applyNo, req(a.codes, ra.p10(ra.ra.keys.newKeyPair()))));
        // The SDK returns the RA's answer as raw bytes, which are parsed here as a PKIMessage
        // whose body must be a confirm.
        byte[] answer = (byte[]) ok(sdk.certApplyConfirmMsg(a.applyNo));
        assertEquals(PKIBody.TYPE_CONFIRM, PKIMessage.getInstance(answer).getBody().getType());
        assertEquals(5, status(a.applyNo));
    }

    @Test
    public void generateUserCertAndConfirmGetsTheCertificateAndClosesTheApplication() throws Exception {
        // Reuses the cached issuance, so this test also covers the generate-and-confirm path in
        // ra.issue that the query tests rely on.
        Issued i = issued();
        assertIssued(i.applied, i.keys, i.sign);
        assertEquals(5, status(i.applied.applyNo));
    }

    @Test
    public void certApplyErrorMsgFailsTheApplicationAndRevokesItsCertificate() throws Exception {
        Applied a = ra.apply(SINGLE);
        UserCertRep rep = (UserCertRep) ok(sdk.generateUserCert(1, a.applyNo, req(a.codes, ra.p10(ra.ra.keys.newKeyPair()))));
        // The error code 1001 and its text are chosen by the caller; only the text is read back,
        // as the application's fail reason.
        ok(sdk.certApplyErrorMsg(a.applyNo, new ErrorMsg(1001, "the key store is full")));
        assertEquals(6, status(a.applyNo));
        assertEquals("the key store is full", ((BaseCertApply) ok(sdk.baseCertApplyQuery(a.applyNo))).getFailReason());
        String sn = sn(cert(rep.getSignCert()));
        assertEquals(Integer.valueOf(2), ((CertBaseInfo) ok(sdk.getUserCertBaseInfo(sn))).getCertStatus());
    }

    // ------------------------------------------------------------------ what the RA issued

    @Test
    public void getUserInfoBySnFindsTheCertificatesOwner() throws Exception {
        Issued i = issued();
        // The owner is found from the signing serial alone.
        UserInfo user = (UserInfo) ok(sdk.getUserInfo(sn(i.sign)));
        assertEquals(i.applied.name, user.getPersonUser().getUserName());
        assertEquals(i.applied.number, user.getPersonUser().getLicenseNumber());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queryUserCertInfoListListsTheUsersCertificate() throws Exception {
        Issued i = issued();
        List<UserCertInfo> list = (List<UserCertInfo>) ok(sdk.queryUserCertInfoList(1, 1, i.applied.number));
        // Exactly one entry, which carries both the signing and the encryption serial of the one
        // issuance.
        assertEquals(1, list.size());
        UserCertInfo info = list.get(0);
        assertEquals(sn(i.sign), info.getSignSn());
        assertEquals(sn(i.enc), info.getEncSn());
        assertEquals(new X500Name(i.applied.dn), new X500Name(info.getCertDn()));
        assertEquals(Integer.valueOf(1), info.getCertStatus());
        assertEquals(Integer.valueOf(30), info.getCertValidity());
        assertEquals(Integer.valueOf(2048), info.getPrivateKeyLength());
    }

    @Test
    public void getUserCertBaseInfoDescribesTheCertificate() throws Exception {
        Issued i = issued();
        CertBaseInfo info = (CertBaseInfo) ok(sdk.getUserCertBaseInfo(sn(i.sign)));
        assertEquals(sn(i.sign), info.getCertSn());
        assertEquals(new X500Name(i.applied.dn), new X500Name(info.getSubjectDn()));
        assertEquals(X500Name.getInstance(ra.ra.keys.caCert.getSubjectX500Principal().getEncoded()), new X500Name(info.getIssuerDn()));
        // getEncoded on a public key gives its X.509 SubjectPublicKeyInfo DER, so the RA must
        // report exactly that in Base64.
        assertEquals(Base64.toBase64String(i.keys.getPublic().getEncoded()), info.getSubjectPublicKeyInfo());
        assertEquals(Integer.valueOf(1), info.getCertStatus());
        // tempNo is compared with the DUAL constant, the same value ra.issue was given.
        assertEquals(DUAL, info.getTempNo());
    }

    @Test
    public void downloadUserCertFileGivesTheDerCertificate() throws Exception {
        Issued i = issued();
        // Either serial, signing or encryption, downloads that certificate's DER bytes.
        assertArrayEquals(i.sign.getEncoded(), (byte[]) ok(sdk.downloadUserCertFile(sn(i.sign))));
        assertArrayEquals(i.enc.getEncoded(), (byte[]) ok(sdk.downloadUserCertFile(sn(i.enc))));
    }

    @Test
    public void getUserCertGivesBothCertificatesInBase64() throws Exception {
        Issued i = issued();
        UserCertStr certs = (UserCertStr) ok(sdk.getUserCert(sn(i.sign)));
        assertArrayEquals(i.sign.getEncoded(), Base64.decode(certs.getSignCert()));
        assertArrayEquals(i.enc.getEncoded(), Base64.decode(certs.getEncCert()));
    }

    // ------------------------------------------------------------------ error paths

    /** Missing codes (40101), apply type 3 (40102), a key format with type 4 (40103): nothing is sent. */
    @Test
    public void generateUserCertChecksItsArgumentsBeforeSending() throws Exception {
        Applied a = ra.apply(SINGLE);
        String p10 = ra.p10(ra.ra.keys.newKeyPair());
        UserCertReq noAuthCode = req(a.codes, p10);
        noAuthCode.setAuthCode(null);
        // Clearing the authorization code is enough for the SDK's own checks to return 40101.
        assertError(40101, sdk.generateUserCert(1, a.applyNo, noAuthCode));
        assertError(40102, sdk.generateUserCert(3, a.applyNo, req(a.codes, p10)));
        assertError(40103, sdk.generateUserCert(4, a.applyNo, req(a.codes, p10), 1));
        // The status is still 2 after all three refusals, which shows no request reached the RA.
        assertEquals(2, status(a.applyNo));
    }

    /** The RA rejects a wrong authorization code (failInfo 20105) and leaves the application for the right one. */
    @Test
    public void aWrongAuthCodeIsRejectedByTheRa() throws Exception {
        Applied a = ra.apply(SINGLE);
        String p10 = ra.p10(ra.ra.keys.newKeyPair());
        UserCertReq wrong = req(a.codes, p10);
        wrong.setAuthCode(a.codes.getAuthCode() + "X");
        Result result = sdk.generateUserCert(1, a.applyNo, wrong);
        assertError(20105, result);
        // The RA's error text must name the application number.
        assertTrue(result.getErrorMsg().getErrorMsg(), result.getErrorMsg().getErrorMsg().contains(a.applyNo));
        assertEquals(2, status(a.applyNo));
        // The same P10 with the right code then succeeds, so a rejection leaves the application
        // usable.
        ok(sdk.generateUserCert(1, a.applyNo, req(a.codes, p10)));
    }

    @Test
    public void aP10WithABrokenSignatureIsRefused() throws Exception {
        Applied a = ra.apply(SINGLE);
        byte[] p10 = Base64.decode(ra.p10(ra.ra.keys.newKeyPair()));
        // The last DER byte of a CertificationRequest lies in its signature bit string. Flipping
        // its low bit keeps the request parseable but breaks the signature, which gives 40105.
        p10[p10.length - 1] ^= 1;
        assertError(40105, sdk.generateUserCert(1, a.applyNo, req(a.codes, Base64.toBase64String(p10))));
        assertEquals(2, status(a.applyNo));
    }

    /**
     * No transaction id is cached for the application, and looking a null id up in the library's
     * ConcurrentHashMap throws: LOCAL_CMP_CACHE_IS_EMPTY (40107), as RaCmpApi.sendConfirmMessage's
     * comment says, rather than CANNOT_GET_TRANS_ID_FORM_LOCAL_CACHE (40108).
     */
    @Test
    public void certApplyConfirmMsgForAnApplicationNeverSentFails() {
        Applied a = ra.apply(SINGLE);
        assertError(40107, sdk.certApplyConfirmMsg(a.applyNo));
        // The failed confirm leaves the application at status 2.
        assertEquals(2, status(a.applyNo));
    }
}
