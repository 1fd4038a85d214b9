/*
 * Checks that SDKService's file-based constructor loads the PKCS#12 system key and the PKCS#7
 * trust chain that RaKeys writes, for an RSA key and an SM2 key. checkStart clears the singleton
 * by reflection, starts the SDK, and compares the static config with RaKeys' certificates,
 * signature name and OID. It then signs with the loaded key and verifies with the system
 * certificate. A wrong key-store password must make the constructor throw.
 */
package com.ralvalor.ra.sdk;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralvalor.ra.bean.Config;
import com.ralvalor.ra.utils.SignUtils;

import standin.ra.RaKeys;

public class SDKServiceStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsOnRsaKeyAndPemChain() throws Exception {
        checkStart(new RaKeys("RSA"), false, "SHA256WITHRSA", "1.2.840.113549.1.1.11");
    }

    /** With the PEM markers taken off, init() reads the chain as Base64 text, not through its binary fallback. */
    @Test
    public void startsOnSm2KeyAndBase64Chain() throws Exception {
        checkStart(new RaKeys("SM2"), true, "SM3WITHSM2", "1.2.156.10197.1.501");
    }

    @Test(expected = RuntimeException.class)
    public void wrongKeyPasswordFailsTheStart() throws Exception {
        new RaKeys("RSA").writeFiles(tmp.getRoot(), "sys-pwd", "trust-pwd");
        // The files are correct, but the key-store password is not.
        new SDKService("127.0.0.1", "8080", file("system.p12"), "wrong", file("trust.p7b"), "sys");
    }

    private void checkStart(RaKeys keys, boolean stripPem, String signName, String oid) throws Exception {
        keys.writeFiles(tmp.getRoot(), "sys-pwd", "trust-pwd");
        if (stripPem) {
            File p7b = new File(file("trust.p7b"));
            String text = new String(Files.readAllBytes(p7b.toPath()), "US-ASCII");
            // The pattern removes both the BEGIN and the END PKCS7 marker lines and leaves only
            // the Base64 body.
            Files.write(p7b.toPath(), text.replaceAll("-----[A-Z ]+PKCS7-----", "").getBytes("US-ASCII"));
        }
        // Clearing the private static singleton ensures that getInstance() afterwards can only
        // return the instance built by this start.
        Field instance = SDKService.class.getDeclaredField("sdkService");
        instance.setAccessible(true);
        instance.set(null, null);

        new SDKService("127.0.0.1", "8080", file("system.p12"), "sys-pwd", file("trust.p7b"), "sys");

        assertNotNull(SDKService.getInstance());
        Config config = SDKService.config;
        // The serial number is compared as lowercase hexadecimal with no leading zeros.
        assertEquals(keys.systemCert.getSerialNumber().toString(16), config.getUserCertSn());
        assertEquals(signName, config.getSignName());
        assertEquals(oid, config.getCertSignAlgOid());
        assertArrayEquals(new X509Certificate[]{keys.caCert}, config.getTrustCert());
        // The signature is verified with the system certificate's public key, which proves the
        // loaded private key belongs to that certificate.
        String signature = SignUtils.sign(config.getSignName(), config.getPrivateKey(), "text");
        assertTrue(SignUtils.verify(keys.sigAlgName(), keys.systemCert.getPublicKey(), "text", signature));
    }

    private String file(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }
}
