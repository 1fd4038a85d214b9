/*
 * Runs each certificate-lifecycle application through SDKService against the RA from
 * StandInRaSupport.shared. An application is started, checked when the flow needs it, and given
 * new certificates where a key changes; it may then be confirmed, and statuses and application
 * details are read back. The static fields ra and sdk are shared by all tests: rsa() resets them
 * to RSA before each test, and a test wanting SM2 calls use itself before ra.issue. Values are
 * unwrapped from each Result by the statically imported ok and cast, and expected failures are
 * matched by code with assertError.
 */
package com.ralvalor.ra.sdk;

import static com.ralvalor.ra.sdk.StandInRaSupport.*;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;

import com.ralvalor.ra.bean.*;

/**
 * Update, revoke, recovery and freeze applications, and generateUserCert types 2 (kur) and 4 (krr),
 * against the stand-in RA.
 */
public class CertLifecycleJobsTest {

    /**
     * The 24L keeps products in long arithmetic: 60 * DAY is 5,184,000,000 ms, beyond the int
     * maximum of 2,147,483,647.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static StandInRaSupport ra;
    private static SDKService sdk;

    @Before
    public void rsa() throws Exception {
        use("RSA");
    }

    private static void use(String keyType) throws Exception {
        ra = StandInRaSupport.shared(keyType);
        sdk = SDKService.getInstance();
    }

    private static int status(String sn) {
        return ((CertBaseInfo) ok(sdk.getUserCertBaseInfo(sn))).getCertStatus();
    }

    /** The statuses of the user's certificates in queryUserCertInfoList, by signing serial. */
    @SuppressWarnings("unchecked")
    private static Map<String, Integer> listed(String number) {
        Map<String, Integer> statuses = new HashMap<String, Integer>();
        // Keyed by signing serial, so encryption serials never appear as keys, and a serial listed
        // twice would keep only its last status.
        for (UserCertInfo c : (List<UserCertInfo>) ok(sdk.queryUserCertInfoList(1, 1, number))) {
            statuses.put(c.getSignSn(), c.getCertStatus());
        }
        return statuses;
    }

    /**
     * The type selects the detail read back: 2 update, 3 revoke, 4 recovery, 5 freeze and 6
     * unfreeze, matching the getter each test calls on the result.
     */
    private static CertApplyInfo applyInfo(int type, String applyNo) {
        return (CertApplyInfo) ok(sdk.getUserCertApplyInfo(type, applyNo));
    }

    // ------------------------------------------------------------------ update, generateUserCert type 2

    @Test
    public void updateGivesANewCertificateWithRsaKeys() throws Exception {
        update("RSA");
    }

    @Test
    public void updateGivesANewCertificateWithSm2Keys() throws Exception {
        update("SM2");
    }

    /** A checked update with a new DN and validity, a kur for a new key, and a confirm. */
    private void update(String keyType) throws Exception {
        use(keyType);
        Issued old = ra.issue(SINGLE);
        UpdateApply u = new UpdateApply();
        u.setSignSn(old.sn);
        u.setCertDn("CN=" + old.applied.name + " renewed,OU=Staff,O=Stand-in,C=CN");
        // Validity is counted in days: the check below expects notAfter minus notBefore to equal
        // 60 * DAY.
        u.setCertValidity(60);
        u.setUpdateKey(true);
        String applyNo = ((ApplyRep) ok(sdk.startUpdateUserCertApply(u))).getApplyNo();
        // For an update the double code comes from the check step, whereas recovery takes it from
        // the start reply.
        DoubleCode codes = (DoubleCode) ok(sdk.checkUserCertApply(2, applyNo, check(true)));
        // A fresh key pair goes with setUpdateKey(true), and the assertion below confirms the new
        // certificate holds its public key.
        KeyPair keys = ra.ra.keys.newKeyPair();
        UserCertRep rep = (UserCertRep) ok(sdk.generateUserCert(2, applyNo, req(codes, ra.p10(keys))));
        X509Certificate sign = cert(rep.getSignCert());
        assertArrayEquals(keys.getPublic().getEncoded(), sign.getPublicKey().getEncoded());
        // DNs are compared as X500Name values rather than strings, so the formatting of the DN
        // text does not decide the result.
        assertEquals(new X500Name(u.getCertDn()), X500Name.getInstance(sign.getSubjectX500Principal().getEncoded()));
        assertEquals(60 * DAY, sign.getNotAfter().getTime() - sign.getNotBefore().getTime());
        // Before confirming, the user's list already holds both certificates: the old one at
        // status 4 and the new one at status 1.
        Map<String, Integer> statuses = new HashMap<String, Integer>();
        statuses.put(old.sn, 4);
        statuses.put(sn(sign), 1);
        assertEquals(statuses, listed(old.applied.number));

        ok(sdk.certApplyConfirmMsg(applyNo));
        UpdateApplyInfo info = applyInfo(2, applyNo).getUpdateApplyInfo();
        assertEquals(old.sn, info.getSignSn());
        assertEquals(new X500Name(u.getCertDn()), new X500Name(info.getCertDn()));
        assertEquals(Integer.valueOf(60), info.getCertValidity());
        // Apply status 5 is the value every finished application in this class ends with, whether
        // confirmed or not.
        assertEquals(Integer.valueOf(5), info.getApplyStatus());
    }

    // ------------------------------------------------------------------ revoke

    @Test
    public void revokeRevokesTheCertificateOnceApproved() throws Exception {
        Issued i = ra.issue(SINGLE);
        RevokeApply r = new RevokeApply();
        r.setSignSn(i.sn);
        r.setRevokeReason(1);
        ApplyRep rep = (ApplyRep) ok(sdk.startRevokeUserCertApply(r));
        // A revocation's start reply carries no double code, and no certificate is generated in
        // this flow.
        assertNull(rep.getDoubleCode());
        // Starting the revocation alone leaves the certificate at status 1; only the approving
        // check moves it to 2.
        assertEquals(1, status(i.sn));
        ok(sdk.checkUserCertApply(3, rep.getApplyNo(), check(true)));
        assertEquals(2, status(i.sn));
        RevokeApplyInfo info = applyInfo(3, rep.getApplyNo()).getRevokeApplyInfo();
        assertEquals(i.sn, info.getSignSn());
        assertEquals(Integer.valueOf(1), info.getRevokeReason());
        assertEquals(Integer.valueOf(5), info.getApplyStatus());
    }

    // ------------------------------------------------------------------ recovery, generateUserCert type 4

    @Test
    public void recoveryGivesBackTheEncryptionKeyWithRsaKeys() throws Exception {
        recover("RSA");
    }

    @Test
    public void recoveryGivesBackTheEncryptionKeyWithSm2Keys() throws Exception {
        recover("SM2");
    }

    /** A krr: a new signing certificate, the same encryption one, its key enveloped to the new key. */
    private void recover(String keyType) throws Exception {
        use(keyType);
        Issued old = ra.issue(DUAL);
        // The recovery's double code comes straight from the start reply, with no check step.
        ApplyRep applied = (ApplyRep) ok(sdk.startRecoveryUserCertApply(new RecoveryApply(old.sn)));
        KeyPair keys = ra.ra.keys.newKeyPair();
        UserCertReq wrong = req(applied.getDoubleCode(), ra.p10(keys));
        // Appending X spoils the authorization code, and the next call with the same application
        // number still succeeds, so the 20105 refusal leaves the application open.
        wrong.setAuthCode(wrong.getAuthCode() + "X");
        assertError(20105, sdk.generateUserCert(4, applied.getApplyNo(), wrong, null));
        // This is the 4-argument form with a null key format; CmpJobsTest shows that a key format
        // with type 4 is refused before sending.
        UserCertRep rep = (UserCertRep) ok(sdk.generateUserCert(4, applied.getApplyNo(),
                req(applied.getDoubleCode(), ra.p10(keys)), null));
        assertArrayEquals(keys.getPublic().getEncoded(), cert(rep.getSignCert()).getPublicKey().getEncoded());
        // The encryption certificate is the old one byte for byte; only the signing certificate is
        // new.
        assertArrayEquals(old.enc.getEncoded(), cert(rep.getEncCert()).getEncoded());

        // Fields are read by position in the envelope: index 1 is the recipient set, index 3 the
        // encrypted content, and the last field the signer set.
        ASN1Sequence sed = ASN1Sequence.getInstance(Base64.decode(rep.getEncPriKey()));
        KeyTransRecipientInfo recipient = KeyTransRecipientInfo.getInstance(ASN1Set.getInstance(sed.getObjectAt(1)).getObjectAt(0));
        EncryptedContentInfo content = EncryptedContentInfo.getInstance(sed.getObjectAt(3));
        boolean rsa = "RSA".equals(keyType);
        // The symmetric key is unwrapped with the new signing key's private half, using RSA with
        // PKCS#1 padding for RSA keys and SM2 otherwise.
        Cipher unwrap = Cipher.getInstance(rsa ? "RSA/ECB/PKCS1Padding" : "SM2", "BC");
        unwrap.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] symmetricKey = unwrap.doFinal(recipient.getEncryptedKey().getOctets());
        Cipher decrypt = Cipher.getInstance(rsa ? "AES/CBC/PKCS5Padding" : "SM4/CBC/PKCS5Padding", "BC");
        // The content cipher is AES or SM4 in CBC mode, with its IV taken from the octet string in
        // the content-encryption algorithm's parameters.
        decrypt.init(Cipher.DECRYPT_MODE, new SecretKeySpec(symmetricKey, rsa ? "AES" : "SM4"), new IvParameterSpec(
                ASN1OctetString.getInstance(content.getContentEncryptionAlgorithm().getParameters()).getOctets()));
        // The decrypted plaintext is a PKCS#8 private key.
        PrivateKey encKey = KeyFactory.getInstance(rsa ? "RSA" : "EC", "BC")
                .generatePrivate(new PKCS8EncodedKeySpec(decrypt.doFinal(content.getEncryptedContent().getOctets())));
        Signature signature = Signature.getInstance(ra.ra.keys.sigAlgName(), "BC");
        signature.initSign(encKey);
        // Signing the DN with the recovered key and verifying with the old encryption
        // certificate's public key proves the two halves form one pair.
        signature.update(old.applied.dn.getBytes("UTF-8"));
        byte[] proof = signature.sign();
        signature.initVerify(old.enc.getPublicKey());
        signature.update(old.applied.dn.getBytes("UTF-8"));
        assertTrue("the recovered key is the encryption certificate's", signature.verify(proof));

        // The system key signs the first four fields; the library signs EncryptedContentInfo's BER
        // form (BC's default encoding), while the envelope holds its DER form: either is taken.
        SignerInfo signer = SignerInfo.getInstance(ASN1Set.getInstance(sed.getObjectAt(sed.size() - 1)).getObjectAt(0));
        // The system key is expected to sign with SHA1withRSA or SM3withSM2, chosen by the key
        // type.
        Signature system = Signature.getInstance(rsa ? "SHA1withRSA" : "SM3withSM2", "BC");
        boolean signed = false;
        for (String encoding : new String[]{ASN1Encoding.DER, ASN1Encoding.BER}) {
            // initVerify restarts the verifier on each pass, so the DER and BER attempts never mix
            // their input.
            system.initVerify(ra.ra.keys.systemCert.getPublicKey());
            for (int n = 0; n < 4; n++) {
                // Fields 0 to 2 are always fed in DER; only field 3, the encrypted content,
                // follows the loop's encoding.
                system.update(n == 3 ? content.getEncoded(encoding) : sed.getObjectAt(n).toASN1Primitive().getEncoded(ASN1Encoding.DER));
            }
            // A successful verify in either encoding is enough, and the |= keeps a success from
            // the first pass.
            signed |= system.verify(signer.getEncryptedDigest().getOctets());
        }
        assertTrue("signed with the system key", signed);
        // Enveloped to the new signing certificate, signed by the system certificate: each named by issuer and serial.
        assertNames(cert(rep.getSignCert()), recipient.getRecipientIdentifier().getId());
        assertNames(ra.ra.keys.systemCert, signer.getSID().getId());

        ok(sdk.certApplyConfirmMsg(applied.getApplyNo()));
        assertEquals(Integer.valueOf(5), applyInfo(4, applied.getApplyNo()).getRecoveryApplyInfo().getApplyStatus());
    }

    private static void assertNames(X509Certificate cert, ASN1Encodable id) throws Exception {
        // IssuerAndSerialNumber is built from the certificate's own encoding, so both the issuer
        // name and the serial must match the identifier.
        assertEquals(new IssuerAndSerialNumber(Certificate.getInstance(cert.getEncoded())), IssuerAndSerialNumber.getInstance(id));
    }

    // ------------------------------------------------------------------ freeze and unfreeze

    @Test
    public void freezeAndUnfreezeMoveTheCertificatesStatus() throws Exception {
        Issued i = ra.issue(DUAL);
        FreezeApply f = new FreezeApply();
        f.setSignSn(i.sn);
        f.setFreeze(true);
        // Freezing needs no check step: the status is 3 as soon as the application starts.
        String freezeNo = ((ApplyRep) ok(sdk.startFreezeOrUnFreezeUserCertApply(f))).getApplyNo();
        assertEquals(3, status(i.sn));
        // The same FreezeApply is reused with the flag flipped, and unfreezing returns the status
        // to 1.
        f.setFreeze(false);
        String unfreezeNo = ((ApplyRep) ok(sdk.startFreezeOrUnFreezeUserCertApply(f))).getApplyNo();
        assertEquals(1, status(i.sn));

        // Freeze and unfreeze are separate applications, read back as types 5 and 6, and each is
        // already at apply status 5.
        FreezeApplyInfo frozen = applyInfo(5, freezeNo).getFreezeApplyInfo();
        assertEquals(i.sn, frozen.getSignSn());
        assertEquals(Integer.valueOf(5), frozen.getApplyStatus());
        FreezeApplyInfo unfrozen = applyInfo(6, unfreezeNo).getUnfreezeApplyInfo();
        assertEquals(i.sn, unfrozen.getSignSn());
        assertEquals(Integer.valueOf(5), unfrozen.getApplyStatus());
    }

    // ------------------------------------------------------------------ error paths

    /** Applications on a serial the RA never issued (30009); a recovery with no encryption key (30008). */
    @Test
    public void applicationsOnAnUnknownSerialOrASingleCertificatesRecoveryAreRefused() throws Exception {
        String unknown = "7a11ed0c0ffee";
        RevokeApply r = new RevokeApply();
        r.setSignSn(unknown);
        assertError(30009, sdk.startRevokeUserCertApply(r));
        assertError(30009, sdk.startRecoveryUserCertApply(new RecoveryApply(unknown)));

        Issued single = ra.issue(SINGLE);
        assertError(30008, sdk.startRecoveryUserCertApply(new RecoveryApply(single.sn)));
        // The refused recovery leaves the certificate at status 1.
        assertEquals(1, status(single.sn));
    }

    /** A revoked certificate is listed as revoked, and can be neither frozen nor updated. */
    @Test
    public void aRevokedCertificateStaysRevoked() throws Exception {
        Issued i = ra.issue(DUAL);
        RevokeApply r = new RevokeApply();
        r.setSignSn(i.sn);
        // The revocation is started without a check step and without a revoke reason.
        ok(sdk.startRevokeUserCertApply(r));
        FreezeApply f = new FreezeApply();
        f.setSignSn(i.sn);
        f.setFreeze(true);
        // Freeze and update both refuse the certificate with 30008, the same code as the
        // single-certificate recovery above.
        assertError(30008, sdk.startFreezeOrUnFreezeUserCertApply(f));
        UpdateApply u = new UpdateApply();
        u.setSignSn(i.sn);
        assertError(30008, sdk.startUpdateUserCertApply(u));
        // singletonMap requires exactly one listed entry: this signing serial at status 2.
        assertEquals(Collections.singletonMap(i.sn, 2), listed(i.applied.number));
    }
}
