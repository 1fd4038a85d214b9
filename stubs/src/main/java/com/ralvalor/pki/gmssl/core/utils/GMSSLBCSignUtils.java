// Stand-in for a library of the maker that can't be had here: raw signatures made with the
// Bouncy Castle provider.
package com.ralvalor.pki.gmssl.core.utils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;

public class GMSSLBCSignUtils {

    private static final Provider BC = new BouncyCastleProvider();

    public static byte[] generateSignature(String sigAlgName, PrivateKey key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance(sigAlgName, BC);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }
}
