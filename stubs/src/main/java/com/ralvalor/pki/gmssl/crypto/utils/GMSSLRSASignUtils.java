// Stand-in for a library of the maker that can't be had here: signs Base64-encoded data with the
// Bouncy Castle provider and returns the Base64-encoded signature.
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import org.bouncycastle.util.encoders.Base64;

import java.security.PrivateKey;

public class GMSSLRSASignUtils {

    public static String signByBC(String sigAlgName, PrivateKey key, String base64Data) throws Exception {
        return Base64.toBase64String(GMSSLBCSignUtils.generateSignature(sigAlgName, key, Base64.decode(base64Data)));
    }
}
