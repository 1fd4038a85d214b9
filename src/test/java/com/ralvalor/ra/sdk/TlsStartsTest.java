/*
 * Starts one RA with RSA keys over one-way TLS and another with EC keys over mutual TLS, then
 * constructs SDKService through each of its TLS overloads. The config is static and the last start
 * wins, so every test starts its own SDK before making calls, and the tests do not depend on their
 * order. Most tests prove the connection by registering a person through the application steps and
 * reading the user back. The 9-argument start also gets a certificate issued and confirmed, and
 * reports an application error that the RA keeps as the fail reason.
 */
package com.ralvalor.ra.sdk;

import static com.ralvalor.ra.sdk.StandInRaSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.cert.X509Certificate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralvalor.ra.bean.BaseCertApply;
import com.ralvalor.ra.bean.ErrorMsg;
import com.ralvalor.ra.bean.KeyStoreConfig;
import com.ralvalor.ra.bean.UserInfo;

import standin.ra.StandInRa;

/** The SDK started over one-way HTTPS and over mutual TLS reaches the RA. */
public class TlsStartsTest {

    private static StandInRaSupport oneWay, mutual;

    @BeforeClass
    public static void start() throws Exception {
        // The two-argument constructor starts only the RA; the tests start the SDK themselves.
        oneWay = new StandInRaSupport("RSA", StandInRa.TLS_ONE_WAY);
        mutual = new StandInRaSupport("EC", StandInRa.TLS_MUTUAL);
    }

    @AfterClass
    public static void stop() {
        oneWay.stop();
        mutual.stop();
    }

    private static String port(StandInRaSupport s) {
        return String.valueOf(s.ra.getPort());
    }

    /**
     * Points the SDK at the mutual-TLS RA's client PKCS#12 store and trust PKCS#12 store, with the
     * passwords that RA wrote them under.
     */
    private static KeyStoreConfig keyStoreConfig() {
        KeyStoreConfig config = new KeyStoreConfig();
        config.setClientKeyStorePath(mutual.file("system.p12"));
        config.setClientKeyStorePwd(mutual.ra.systemPassword);
        config.setTrustKeyStorePath(mutual.file("trust.p12"));
        config.setTrustKeyStorePwd(mutual.ra.trustPassword);
        return config;
    }

    /** Registers a person through the application steps and reads it back by its licence. */
    private static void registerAndRead(StandInRaSupport s) {
        // The SINGLE template needs a check, so apply() also approves the application before it
        // returns.
        Applied a = s.apply(SINGLE);
        UserInfo user = (UserInfo) ok(SDKService.getInstance().getUserInfo(1, 1, a.number));
        assertEquals(a.name, user.getPersonUser().getUserName());
    }

    @Test
    public void httpsStartReachesTheRa() {
        new SDKService("127.0.0.1", port(oneWay), true, oneWay.file("system.p12"), oneWay.ra.systemPassword,
                oneWay.file("trust.p7b"), oneWay.ra.systemFlag);
        registerAndRead(oneWay);
    }

    @Test
    public void mutualTlsStartWithKeyStoreConfigReachesTheRa() {
        new SDKService("127.0.0.1", port(mutual), true, mutual.file("system.p12"), mutual.ra.systemPassword,
                mutual.file("trust.p7b"), mutual.ra.systemFlag, keyStoreConfig());
        registerAndRead(mutual);
    }

    /** The 9-argument start: a certificate issued and confirmed, and an error message, over mutual TLS. */
    @Test
    public void mutualTlsStartIssuesCertificatesAndSendsErrors() throws Exception {
        new SDKService("127.0.0.1", port(mutual), true, mutual.file("system.p12"), mutual.ra.systemPassword,
                mutual.file("trust.p7b"), mutual.ra.systemFlag, keyStoreConfig(), true);
        SDKService sdk = SDKService.getInstance();
        Issued issued = mutual.issue(DUAL);
        // The issued signing certificate must carry the public key of the pair generated for the
        // request.
        assertArrayEquals(issued.keys.getPublic().getEncoded(), issued.sign.getPublicKey().getEncoded());

        Applied failed = mutual.apply(SINGLE);
        // The certificate is generated without a confirmation, so an error can still be reported
        // against the application.
        ok(sdk.generateUserCert(1, failed.applyNo, req(failed.codes, mutual.p10(mutual.ra.keys.newKeyPair()))));
        ok(sdk.certApplyErrorMsg(failed.applyNo, new ErrorMsg(1001, "the token is full")));
        assertEquals("the token is full", ((BaseCertApply) ok(sdk.baseCertApplyQuery(failed.applyNo))).getFailReason());
    }

    /** The 5-argument start signs with the client key store's key and trusts the trust store's certificates. */
    @Test
    public void clientKeyStoreStartReachesTheRa() {
        new SDKService("127.0.0.1", port(mutual), true, mutual.ra.systemFlag, keyStoreConfig());
        // The trust certificates are read from the trust store alone and must equal the RA's CA
        // certificate.
        assertArrayEquals(new X509Certificate[]{mutual.ra.keys.caCert}, SDKService.config.getTrustCert());
        registerAndRead(mutual);
    }
}
