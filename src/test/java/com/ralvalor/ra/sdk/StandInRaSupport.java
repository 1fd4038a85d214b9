package com.ralvalor.ra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;

import com.ralvalor.ra.bean.ApplyRep;
import com.ralvalor.ra.bean.CheckApply;
import com.ralvalor.ra.bean.DoubleCode;
import com.ralvalor.ra.bean.IssueApply;
import com.ralvalor.ra.bean.PersonUser;
import com.ralvalor.ra.bean.Result;
import com.ralvalor.ra.bean.UserCertRep;
import com.ralvalor.ra.bean.UserCertReq;
import com.ralvalor.ra.bean.UserInfo;

import standin.ra.StandInRa;

/**
 * Starts the stand-in RA in-process on a free port of 127.0.0.1 (and, over plain HTTP, the SDK on
 * the files it wrote), and the steps the certificate tests share.
 */
public class StandInRaSupport {

    /** The stand-in's templates: T001 a single certificate, checked; T002 a dual one, not checked. */
    public static final String SINGLE = "T001", DUAL = "T002";
    private static final AtomicInteger NUMBER = new AtomicInteger(500);
    private static final Map<String, StandInRaSupport> SHARED = new HashMap<String, StandInRaSupport>();

    public final StandInRa ra;
    public final File dir;

    /** An approved issue application of a newly registered person. */
    public static class Applied {
        public String number, name, dn, applyNo;
        public DoubleCode codes;
    }

    /** A certificate issued and confirmed for an application (enc null for a single certificate). */
    public static class Issued {
        public Applied applied;
        public KeyPair keys;
        public UserCertRep rep;
        public X509Certificate sign, enc;
        public String sn;
    }

    /**
     * @param keyType RSA, SM2 or EC
     */
    public StandInRaSupport(String keyType) throws Exception {
        this(keyType, StandInRa.TLS_NONE);
        use();
    }

    /** Starts the RA only: the test starts the SDK the way it tries. */
    public StandInRaSupport(String keyType, String tlsMode) throws Exception {
        dir = Files.createTempDirectory("standin-ra").toFile();
        ra = StandInRa.start("127.0.0.1", 0, dir, keyType, tlsMode);
    }

    /**
     * The RA of this key type that test classes share, started once for the test run, with the SDK
     * started on it.
     */
    public static synchronized StandInRaSupport shared(String keyType) throws Exception {
        StandInRaSupport support = SHARED.get(keyType);
        if (support == null) {
            support = new StandInRaSupport(keyType, StandInRa.TLS_NONE);
            SHARED.put(keyType, support);
        }
        support.use();
        return support;
    }

    /** Starts the SDK over HTTP on this RA's files (its config is static: the last start wins). */
    public SDKService use() {
        return new SDKService("127.0.0.1", String.valueOf(ra.getPort()), file("system.p12"), ra.systemPassword,
                file("trust.p7b"), ra.systemFlag);
    }

    public String file(String name) {
        return new File(dir, name).getPath();
    }

    public void stop() {
        ra.stop();
    }

    /** Registers a person and applies for a certificate on the template, checked when it needs a check. */
    public Applied apply(String tempNo) {
        SDKService sdk = SDKService.getInstance();
        Applied a = new Applied();
        a.number = "32010219900307" + NUMBER.incrementAndGet();
        a.name = "Han Meimei " + a.number;
        a.dn = "CN=" + a.name + ",OU=Staff,O=Stand-in,C=CN";
        PersonUser person = new PersonUser();
        person.setUserName(a.name);
        person.setLicenseType(1);
        person.setLicenseNumber(a.number);
        UserInfo info = new UserInfo();
        info.setPersonUser(person);
        ok(sdk.registUser(1, info));
        IssueApply apply = new IssueApply();
        apply.setUserType(1);
        apply.setLicenseType(1);
        apply.setLicenseNumber(a.number);
        apply.setTempNo(tempNo);
        apply.setCertDn(a.dn);
        apply.setCertValidity(30);
        apply.setApplyReason("new staff");
        ApplyRep rep = (ApplyRep) ok(sdk.startIssueUserCertApply(apply));
        a.applyNo = rep.getApplyNo();
        a.codes = rep.getDoubleCode();
        if (a.codes == null) {
            a.codes = (DoubleCode) ok(sdk.checkUserCertApply(1, a.applyNo, check(true)));
        }
        return a;
    }

    /** Applies on the template and gets and confirms the certificate for a new key of this RA's type. */
    public Issued issue(String tempNo) throws Exception {
        Issued i = new Issued();
        i.applied = apply(tempNo);
        i.keys = ra.keys.newKeyPair();
        i.rep = (UserCertRep) ok(SDKService.getInstance().generateUserCertAndConfirm(1, i.applied.applyNo,
                req(i.applied.codes, p10(i.keys)), null));
        i.sign = cert(i.rep.getSignCert());
        i.enc = i.rep.getEncCert() == null ? null : cert(i.rep.getEncCert());
        i.sn = sn(i.sign);
        return i;
    }

    public static CheckApply check(boolean pass) {
        CheckApply check = new CheckApply();
        check.setPass(pass);
        check.setCheckInfo(pass ? "ok" : "documents missing");
        return check;
    }

    /** A PKCS#10 request, in Base64, for a key pair of this RA's key type. */
    public String p10(KeyPair keys) throws Exception {
        return Base64.toBase64String(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=requester"), keys.getPublic())
                .build(new JcaContentSignerBuilder(ra.keys.sigAlgName()).setProvider("BC").build(keys.getPrivate()))
                .getEncoded());
    }

    public static UserCertReq req(DoubleCode codes, String p10) {
        UserCertReq req = new UserCertReq();
        req.setRefCode(codes.getRefCode());
        req.setAuthCode(codes.getAuthCode());
        req.setSignP10Str(p10);
        return req;
    }

    public static Object ok(Result result) {
        assertTrue(String.valueOf(result.getErrorMsg()), result.isSuccess());
        return result.getInfo();
    }

    public static void assertError(int code, Result result) {
        assertFalse(result.isSuccess());
        assertEquals(result.getErrorMsg().getErrorMsg(), code, result.getErrorMsg().getErrorCode());
    }

    public static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(base64)));
    }

    public static String sn(X509Certificate cert) {
        return cert.getSerialNumber().toString(16);
    }
}
