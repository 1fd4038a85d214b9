/*
 * Gathers the fixed codes the SDK uses for certificate apply types, certificate types, signature
 * algorithm object identifiers, status codes and key formats. All of them are public static final
 * and need no instance.
 */
package com.ralvalor.ra.constant;

/**
 * The apply-type and certificate-type families both start at 1, so a bare number such as 2 means
 * update in one family and signature in the other. The caller must know which family a value
 * belongs to. The success code is an int while the error codes are Strings, so each must be
 * compared with a value of matching type. The key formats are boxed Integer, so they are compared
 * safely with equals rather than ==. The algorithm identifiers are dotted object-identifier
 * strings and are matched as text.
 */
public class SdkConstants {
    // -- CERT_APPLY_TYPE 证书申请类型
    /**
     * 证书申请类型：签发
     */
    public static final int CERT_APPLY_TYPE_ISSUE_1 = 1;

    /**
     * 证书申请类型：更新
     */
    public static final int CERT_APPLY_TYPE_UPDATE_2 = 2;

    /**
     * 证书申请类型：吊销
     */
    public static final int CERT_APPLY_TYPE_REVOKE_3 = 3;

    /**
     * 证书申请类型：恢复
     */
    public static final int CERT_APPLY_TYPE_RECOVERY_4 = 4;
    // -- CERT_APPLY_TYPE end --


    // -- CERT_TYPE 证书类型
    /**
     * 证书类型：单证书
     */
    public static final int CERT_TYPE_SINGLE_1 = 1;

    /**
     * 证书类型：签名
     */
    public static final int CERT_TYPE_SIGN_2 = 2;

    /**
     * 证书类型：加密
     */
    public static final int CERT_TYPE_ENC_3 = 3;
    // -- CERT_TYPE end --


    // -- SIGN_ALG_NAME 证书签名alg值objectId --
    /**
     * 证书签名alg：SM3_WHIT_SM2
     */
    public static final String SIGN_ALG_NAME_SM3_WHIT_SM2 = "1.2.156.10197.1.501";
    /**
     * 证书签名alg：SHA1_WHIT_RSA
     */
    public static final String SIGN_ALG_NAME_SHA1_WHIT_RSA = "1.2.840.113549.1.1.5";
    /**
     * 证书签名alg：SHA256_WHIT_RSA
     */
    public static final String SIGN_ALG_NAME_SHA256_WHIT_RSA = "1.2.840.113549.1.1.11";
    /**
     * 证书签名alg：SHA384_WHIT_RSA
     */
    public static final String SIGN_ALG_NAME_SHA384_WHIT_RSA = "1.2.840.113549.1.1.12";
    /**
     * 证书签名alg：SHA512_WHIT_RSA
     */
    public static final String SIGN_ALG_NAME_SHA512_WHIT_RSA = "1.2.840.113549.1.1.13";
    /**
     * 证书签名alg：NISTP256
     */
    public static final String SIGN_ALG_NAME_NISTP256 = "1.2.840.10045.4.3.2";
    /**
     * 证书签名alg：NISTP384
     */
    public static final String SIGN_ALG_NAME_NISTP384 = "1.2.840.10045.4.3.3";
    /**
     * 证书签名alg：NISTP512
     */
    public static final String SIGN_ALG_NAME_NISTP512 = "1.2.840.10045.4.3.4";
    // -- SIGN_ALG_NAME 证书签名alg值objectId end --

    /**
     * 成功状态码 200
     */
    public static final int SUCCESS_CODE_200 = 200;

    /**
     * 失败状态码 400
     */
    public static final String ERROR_CODE_400 = "400";

    /**
     * 失败状态码 300
     */
    public static final String ERROR_CODE_300 = "300";

    /**
     * 秘钥格式 密钥下发格式
     */
    public static final Integer KEY_FORMAT_0010_1 = 1;

    /**
     * 秘钥格式 RSA 密钥
     */
    public static final Integer KEY_FORMAT_0016_2 = 2;

    /**
     * 秘钥格式 SM2私钥
     */
    public static final Integer KEY_FORMAT_0016_3 = 3;


}
