/*
 * Pairs signature algorithm OIDs, taken from constants in SdkConstants, with JCA-style names such
 * as SHA256withRSA; getName looks up a name by its OID.
 */
package com.ralvalor.ra.ennum;

import com.ralvalor.ra.constant.SdkConstants;

public enum SignatureAlgorithmEnum {
    SM3_WITH_SM2(SdkConstants.SIGN_ALG_NAME_SM3_WHIT_SM2, "SM3withSM2"),

    SHA1_WITH_RSA(SdkConstants.SIGN_ALG_NAME_SHA1_WHIT_RSA, "SHA1withRSA"),

    SHA256_WITH_RSA(SdkConstants.SIGN_ALG_NAME_SHA256_WHIT_RSA, "SHA256withRSA"),

    SHA384_WITH_RSA(SdkConstants.SIGN_ALG_NAME_SHA384_WHIT_RSA, "SHA384withRSA"),

    SHA512_WITH_RSA(SdkConstants.SIGN_ALG_NAME_SHA512_WHIT_RSA, "SHA512withRSA"),

    SHA256_WITH_ECDSA(SdkConstants.SIGN_ALG_NAME_NISTP256, "SHA256withECDSA"),

    SHA384_WITH_ECDSA(SdkConstants.SIGN_ALG_NAME_NISTP384, "SHA384withECDSA"),

    SHA512_WITH_ECDSA(SdkConstants.SIGN_ALG_NAME_NISTP512, "SHA512withECDSA");

    public String oid;
    public String name;

    SignatureAlgorithmEnum(String oid, String name) {
        this.oid = oid;
        this.name = name;
    }

    /**
     * Maps a dotted signature algorithm OID to its algorithm name. An unknown OID throws
     * IllegalArgumentException instead of returning null.
     */
    public static String getName(String oid) {
        // This is a linear scan over the eight constants, and the first entry whose OID equals the
        // argument wins. A null argument matches no entry, so it also ends in the exception.
        for (SignatureAlgorithmEnum t : SignatureAlgorithmEnum.values()) {
            if (t.oid.equals(oid)) {
                return t.name;
            }
        }
        throw new IllegalArgumentException(String.format("SignatureAlgorithmEnum 枚举转换异常[oid=%s]", oid));
    }
}
