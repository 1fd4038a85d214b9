// Stand-in for a library of the maker that can't be had here: turns a Bouncy Castle ASN.1
// certificate into a java.security X509Certificate (Bouncy Castle provider, so SM2 keys work).
package com.ralvalor.pki.gmssl.core.utils;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;
import java.security.cert.X509Certificate;

public class GMSSLX509Utils {

    private static final Provider BC = new BouncyCastleProvider();

    public static X509Certificate convertCertificate(Certificate cert) throws Exception {
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(new X509CertificateHolder(cert));
    }
}
