/*
 * Tests SignedDataUtils on PKCS#7 chains of RaKeys' CA and system certificates. A chain written as
 * PEM must read back equal from PEM, bare Base64 and DER, and a chain stored leaf first must come
 * back root first.
 */
package com.ralvalor.ra.utils;

import static org.junit.Assert.*;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ra.RaKeys;

public class SignedDataUtilsTest {

    private static RaKeys keys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        keys = new RaKeys("RSA");
    }

    @Test
    public void chainRoundTripsThroughPemBase64AndDer() throws Exception {
        // List equality also compares order, so the CA certificate must come back first.
        List<X509Certificate> chain = Arrays.asList(keys.caCert, keys.systemCert);
        String pem = SignedDataUtils.createCertChainByCerts(chain);
        assertTrue(pem.startsWith("-----BEGIN PKCS7-----"));
        // Removing only the armour lines leaves the Base64 body.
        String base64 = pem.replace("-----BEGIN PKCS7-----", "").replace("-----END PKCS7-----", "");
        byte[] der = Base64.decode(base64);
        for (byte[] form : new byte[][]{pem.getBytes("US-ASCII"), base64.getBytes("US-ASCII"), der}) {
            assertEquals(chain, SignedDataUtils.resolveCertChain(form));
        }
    }

    /** The BER form keeps the leaf-first order given; resolveCertChain must still put the root first. */
    @Test
    public void resolvedChainIsRootFirst() throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addCertificates(new JcaCertStore(Arrays.asList(keys.systemCert, keys.caCert)));
        // Empty content and no signers give a certificates-only structure.
        CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(new byte[0]));
        List<X509Certificate> rootFirst = Arrays.asList(keys.caCert, keys.systemCert);

        assertEquals(rootFirst, SignedDataUtils.resolveCertChain(signedData.getEncoded()));
        String pem = SignedDataUtils.writeP7bPem(signedData);
        // The PEM written by writeP7bPem must resolve root first too.
        assertEquals(rootFirst, SignedDataUtils.resolveCertChain(pem.getBytes("US-ASCII")));
    }
}
