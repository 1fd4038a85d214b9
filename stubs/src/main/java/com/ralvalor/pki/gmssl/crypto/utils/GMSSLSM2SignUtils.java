// Stand-in for a library of the maker that can't be had here: SM3withSM2 signature (default user
// id) of Base64-encoded data with the Bouncy Castle provider, returned Base64-encoded.
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import org.bouncycastle.util.encoders.Base64;

import java.security.PrivateKey;

public class GMSSLSM2SignUtils {

    public static String signByBC(PrivateKey key, String base64Data) throws Exception {
        return Base64.toBase64String(GMSSLBCSignUtils.generateSignature("SM3withSM2", key, Base64.decode(base64Data)));
    }
}
