/*
 * Tests SignUtils against one RSA key set built once per class by RaKeys. It covers signing and
 * verifying, encryption that BC decrypts, hashing by id, and reading private keys from plain PEM,
 * encrypted PEM and PKCS12 files. Files are written into a JUnit temporary folder.
 */
package com.ralvalor.ra.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.security.KeyPair;

import javax.crypto.Cipher;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ra.RaKeys;

public class SignUtilsTest {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so one test never
     * sees files left by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static RaKeys keys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        keys = new RaKeys("RSA");
    }

    @Test
    public void signVerifyAndEncrypt() throws Exception {
        KeyPair pair = keys.systemKeys;
        String signature = SignUtils.sign("SHA256withRSA", pair.getPrivate(), "text");
        assertTrue(SignUtils.verify("SHA256withRSA", pair.getPublic(), "text", signature));
        // Changing one character of the text must make verification fail, which shows the
        // signature covers the exact text.
        assertFalse(SignUtils.verify("SHA256withRSA", pair.getPublic(), "texT", signature));

        String encrypted = SignUtils.encryption("RSA/ECB/PKCS1Padding", pair.getPublic(), "secret");
        // Decrypts with BC and the private key directly, so the check does not depend on
        // SignUtils; encryption returned Base64, hence the decode on the next line.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("secret", new String(cipher.doFinal(Base64.decode(encrypted)), "UTF-8"));
    }

    @Test
    public void hashIdsOneToThree() throws Exception {
        // SignUtils.hash returns Base64, and the helper turns it into lowercase hex; ids 1 and 3
        // give different 32-byte values, and id 2 gives a 20-byte one.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", hash(1));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hash(2));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash(3));
        try {
            // Any unchecked exception passes; a checked one would fail the test through the throws
            // clause.
            SignUtils.hash(4, "abc");
            fail("id 4 hashed");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void readsPemAndP12PrivateKeys() throws Exception {
        File pem = tmp.newFile("key.pem");
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(pem))) {
            writer.writeObject(keys.systemKeys.getPrivate());
        }
        byte[] expected = keys.systemKeys.getPrivate().getEncoded();
        // Comparing encoded bytes checks that the same key comes back, whatever class the returned
        // object has.
        assertArrayEquals(expected, SignUtils.getPrivateKey(pem.getPath()).getEncoded());
        File encrypted = tmp.newFile("encrypted.pem");
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(encrypted))) {
            // The same key is stored AES-128-CBC encrypted under "pem-pwd", which the char[]
            // overload must accept.
            writer.writeObject(keys.systemKeys.getPrivate(), new JcePEMEncryptorBuilder("AES-128-CBC").build("pem-pwd".toCharArray()));
        }
        assertArrayEquals(expected, SignUtils.getPrivateKey(encrypted.getPath(), "pem-pwd".toCharArray()).getEncoded());

        keys.writeFiles(tmp.getRoot(), "pwd", "trust-pwd");
        String p12 = new File(tmp.getRoot(), "system.p12").getPath();
        // Reads system.p12, which writeFiles put in the folder, with the store password "pwd".
        assertArrayEquals(expected, SignUtils.getPrivateKeyFromP12(p12, "pwd".toCharArray()).getEncoded());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingP12Throws() throws Exception {
        // The file is never created, so the exception must reach the caller unwrapped.
        SignUtils.getPrivateKeyFromP12(new File(tmp.getRoot(), "none.p12").getPath(), "pwd".toCharArray());
    }

    private static String hash(int id) throws Exception {
        return Hex.toHexString(Base64.decode(SignUtils.hash(id, "abc")));
    }
}
