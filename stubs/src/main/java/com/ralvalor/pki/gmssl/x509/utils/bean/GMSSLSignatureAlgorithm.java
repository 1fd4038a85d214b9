// Stand-in for a library of the maker that can't be had here: signature algorithms and their JCA names.
package com.ralvalor.pki.gmssl.x509.utils.bean;

public enum GMSSLSignatureAlgorithm {

    SHA256_WITH_RSA("SHA256withRSA"),
    SHA1_WITH_RSA("SHA1withRSA"),
    SHA256_WITH_ECDSA("SHA256withECDSA");

    private final String sigAlgName;

    GMSSLSignatureAlgorithm(String sigAlgName) {
        this.sigAlgName = sigAlgName;
    }

    public String getSigAlgName() {
        return sigAlgName;
    }
}
