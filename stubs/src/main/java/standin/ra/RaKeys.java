/*
 * Part of the stand-in RA server (see StandInRa): a plain replacement for the real RA, which
 * can't be had here. This class holds its key material: a CA, the RA's signing key, the calling
 * system's key and a TLS server key, all of one key type, and issues certificates with the CA.
 */
package standin.ra;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;

public class RaKeys {

    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static final String RSA = "RSA";
    public static final String SM2 = "SM2";
    public static final String EC = "EC";

    private static final long DAY = 24L * 3600 * 1000;
    private final SecureRandom random = new SecureRandom();

    /** RSA, SM2 or EC (P-256). */
    public final String keyType;
    public final KeyPair caKeys;
    public final X509Certificate caCert;
    public final KeyPair raKeys;
    public final X509Certificate raCert;
    public final KeyPair systemKeys;
    public final X509Certificate systemCert;
    public final KeyPair tlsKeys;
    public final X509Certificate tlsCert;

    public RaKeys(String keyType) throws Exception {
        if (!Arrays.asList(RSA, SM2, EC).contains(keyType)) {
            throw new IllegalArgumentException("key type must be RSA, SM2 or EC: " + keyType);
        }
        this.keyType = keyType;
        caKeys = newKeyPair();
        caCert = build(new X500Name("CN=Stand-in RA Root CA,O=Stand-in,C=CN"), caKeys.getPublic(), 3650, true, null);
        raKeys = newKeyPair();
        raCert = issue("CN=Stand-in RA,O=Stand-in,C=CN", raKeys.getPublic(), 3650, true);
        systemKeys = newKeyPair();
        systemCert = issue("CN=Stand-in Calling System,O=Stand-in,C=CN", systemKeys.getPublic(), 3650, true);
        tlsKeys = newKeyPair();
        tlsCert = build(new X500Name("CN=127.0.0.1,O=Stand-in,C=CN"), tlsKeys.getPublic(), 3650, false,
                new GeneralNames(new GeneralName[]{new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                        new GeneralName(GeneralName.dNSName, "localhost")}));
    }

    /** The signature algorithm of this key type. */
    public String sigAlgName() {
        return SM2.equals(keyType) ? "SM3withSM2" : EC.equals(keyType) ? "SHA256withECDSA" : "SHA256withRSA";
    }

    /** A fresh key pair of this key type: RSA 2048, SM2 or EC P-256. */
    public KeyPair newKeyPair() throws Exception {
        if (RSA.equals(keyType)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
            generator.initialize(2048, random);
            return generator.generateKeyPair();
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        generator.initialize(new ECGenParameterSpec(SM2.equals(keyType) ? "sm2p256v1" : "secp256r1"), random);
        return generator.generateKeyPair();
    }

    /**
     * Issues a certificate signed by the CA for the given subject DN and public key.
     *
     * @param signing true for a signing certificate, false for an encryption certificate
     */
    public X509Certificate issue(String dn, PublicKey publicKey, int validityDays, boolean signing) throws Exception {
        return build(new X500Name(dn), publicKey, validityDays, signing, null);
    }

    private X509Certificate build(X500Name subject, PublicKey publicKey, int validityDays, boolean signing,
                                  GeneralNames altNames) throws Exception {
        boolean selfSigned = caCert == null;
        X500Name issuer = selfSigned ? subject : X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
        Date notBefore = new Date(System.currentTimeMillis() - 60000);
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(63, random).add(BigInteger.ONE),
                notBefore, new Date(notBefore.getTime() + validityDays * DAY), subject, publicKey);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(selfSigned));
        int usage = selfSigned ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                : signing ? KeyUsage.digitalSignature | KeyUsage.nonRepudiation
                : KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement;
        if (altNames != null) {
            usage = KeyUsage.digitalSignature | KeyUsage.keyEncipherment;
            builder.addExtension(Extension.subjectAlternativeName, false, altNames);
        }
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
        PrivateKey signer = selfSigned ? caKeys.getPrivate() : caKeys.getPrivate();
        return new JcaX509CertificateConverter().setProvider("BC")
                .getCertificate(builder.build(new JcaContentSignerBuilder(sigAlgName()).setProvider("BC").build(signer)));
    }

    /**
     * Writes the files a caller needs into dir: system.p12 (the system's key and certificate under
     * systemPassword, also written to system.pwd), trust.p7b (the CA chain) and trust.p12 (the CA
     * certificate under trustPassword, also written to trust.pwd).
     */
    public void writeFiles(File dir, String systemPassword, String trustPassword) throws Exception {
        dir.mkdirs();
        KeyStore system = KeyStore.getInstance("PKCS12", "BC");
        system.load(null, null);
        system.setKeyEntry("system", systemKeys.getPrivate(), systemPassword.toCharArray(),
                new X509Certificate[]{systemCert, caCert});
        store(system, new File(dir, "system.p12"), systemPassword);
        Files.write(new File(dir, "system.pwd").toPath(), systemPassword.getBytes(StandardCharsets.UTF_8));

        KeyStore trust = KeyStore.getInstance("PKCS12", "BC");
        trust.load(null, null);
        trust.setCertificateEntry("ca", caCert);
        store(trust, new File(dir, "trust.p12"), trustPassword);
        Files.write(new File(dir, "trust.pwd").toPath(), trustPassword.getBytes(StandardCharsets.UTF_8));

        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addCertificates(new JcaCertStore(Arrays.asList(caCert)));
        byte[] p7b = generator.generate(new CMSProcessableByteArray(new byte[0])).getEncoded();
        String pem = "-----BEGIN PKCS7-----\n" + Base64.toBase64String(p7b) + "\n-----END PKCS7-----\n";
        Files.write(new File(dir, "trust.p7b").toPath(), pem.getBytes(StandardCharsets.US_ASCII));
    }

    private static void store(KeyStore keyStore, File file, String password) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            keyStore.store(out, password.toCharArray());
        } finally {
            out.close();
        }
    }
}
