/*
 * Each constant carries a numeric code and a Chinese description. Result.failure(ErrorEnum) copies
 * both into an ErrorMsg, so the code a caller sees is the one listed here. Within each group the
 * codes rise by one in declaration order with no gaps: 40000 to 40009, 40101 to 40108 and 40201 to
 * 40232. 40100 and 40200 are not used. Nothing in the enum enforces unique codes, so a new
 * constant has to take the next free number of its group by hand.
 */
package com.ralvalor.ra.error;

/**
 * SDK error codes. 400xx are failures inside the SDK, which SDKService reports to callers of the
 * CMP calls as SDK_INNER_EXCEPTION; 401xx are faults in the caller's request or local CMP cache;
 * 402xx are faults in what the RA sent back.
 */
public enum ErrorEnum {
    // -- 400xx SDK内部异常
    SDK_INNER_EXCEPTION(40000, "SDK内部异常"),
    WRITE_OR_READ_CONFIG_FILE_FAIL(40001, "读写配置文件失败"),
    GET_RANDOM_BY_SECURERANDOM_EXCEPTION(40002, "生成随机数异常"),
    MAKE_CERT_REQUEST_EXCEPTION(40003, "封装CertRequest异常"),
    MAKE_CERT_REQUEST_MESSAGE_EXCEPTION(40004, "封装CertReqMessages异常"),
    MAKE_PKI_MESSAGE_EXCEPTION(40005, "封装PKIMessage异常"),
    MAKE_CERT_CONFIRM_CONTENT_EXCEPTION(40006, "封装CertConfirmContent异常"),
    ERROR_MSG_CONTENT_EXCEPTION(40007, "封装ErrorMsgContent异常"),
    SEND_HTTP_MESSAGE_EXCEPTION(40008, "发送Http请求异常"),
    GET_CMP_RANDOM_IS_EXCEPTION(40009, "获取CMP请求随机数异常"),

    // -- 401xx 请求参数与本地缓存错误
    MISSING_REQUIRED_PARAMETERS(40101, "缺少必填参数"),
    ILLEGAL_REQUEST_PARAMETER(40102, "非法的请求参数"),
    APPLY_TYPE_CANNOT_SUPPORT_KEY_FORMAT(40103, "该申请类型不支持指定密钥格式"),
    PROTECTION_ALG_IS_NOT_SUPPORT(40104, "PKIMessage保护算法不支持"),
    P10_GET_PUBLIC_ERROR(40105, "P10格式错误，无法获取公钥"),
    P10_PUBLIC_KEY_NOT_SAME(40106, "P10公钥不一致"),
    /**
     * These two codes concern the local cache of CMP transaction data. The second is for the case
     * where no transaction id is stored for the application in question.
     */
    LOCAL_CMP_CACHE_IS_EMPTY(40107, "本地缓存CMP数据为空"),
    CANNOT_GET_TRANS_ID_FORM_LOCAL_CACHE(40108, "本地缓存中未找到该申请的事务Id"),

    // -- 402xx RA返回数据错误
    RA_OPEN_API_RETURN_INFO_IS_EMPTY(40201, "RA返回数据为空"),
    RA_OPEN_API_RETURN_EXCEPTION(40202, "RA返回数据异常"),
    RA_OPEN_API_INNER_EXCEPTION(40203, "RA开放接口内部异常"),
    RA_SERVICE_INNER_EXCEPTION(40204, "RA服务内部异常"),
    CA_RETURN_USER_CERT_INFO_ERROR(40205, "CA返回用户证书信息错误"),
    NO_PKI_MESSAGE_RESP_MESSAGE(40206, "没有PKIMessage响应消息"),
    NO_HEADER_IN_RESPONSE_MESSAGE(40207, "响应消息中没有消息头"),
    /**
     * 40208 to 40211 cover checks on the response header: nonce lengths, the echoed recipient
     * nonce and the transaction id, each compared against what was sent.
     */
    WRONG_LEN_OF_RECEIVED_RECIP_NONCE(40208, "接收者随机数长度错误"),
    TRANS_ID_IS_NOT_THE_SAME_AS_WE_SENT(40209, "事务Id与发送的不一致"),
    WRONG_LEN_OF_RECEIVED_SENDER_NONCE(40210, "发送者随机数长度错误"),
    RECIPIENT_NONCE_NOT_THE_SAME_AS_WE_SENT(40211, "随机数与发送的不一致"),
    NO_PROTECTION_ALG_IN_PKI_HEADER(40212, "消息头中没有保护算法"),
    VERIFY_CERT_CONVERSION_ERROR(40213, "验证证书转换异常"),
    VERIFY_RESP_MESSAGE_ERROR(40214, "验证响应消息异常"),
    VERIFY_PKI_MESSAGE_PROTECTION_ERROR(40215, "PKIMessage保护验证失败"),
    RESOLVE_CERT_REP_MESSAGE_EXCEPTION(40216, "解析CertRepMessage异常"),
    RESOLVE_REV_REP_CONTENT_EXCEPTION(40217, "解析恢复或撤销响应异常"),
    RA_NOT_SUPPORT_THIS_CERT_BODY_TAG(40218, "不支持的响应消息体类型"),
    NO_CERT_REQ_MESSAGE_RECEIVED(40219, "没有收到CertRepMessage"),
    NO_CERT_RESPONSE_MESSAGE_RECEIVED(40220, "没有收到CertResponse"),
    NO_PKI_STATUS_INFO_FOR_RECEIVE(40221, "没有收到PKIStatusInfo"),
    NO_CERTIFIED_KEY_PAIR_FOR_RECEIVED(40222, "没有收到CertifiedKeyPair"),
    NO_CERT_OR_ENC_CERT_FOR_RECEIVED(40223, "没有收到CertOrEncCert"),
    NO_RA_SEND_TRANS_ID(40224, "没有找到发送的事务Id"),
    /**
     * This code is for a response whose certReqId does not match; the request id sent is the one
     * BaseCMPInfo keeps.
     */
    RA_RECEIVED_CERT_REQ_ID_IS_ERROR(40225, "收到的certReqId错误"),
    NO_X509_CERT_FOR_RECEIVED(40226, "没有收到证书"),
    NO_ENCODE_CERT_FOR_RECEIVED(40227, "没有收到证书编码"),
    CMP_CERT_ENCODE_EXCEPTION(40228, "CMP证书编码异常"),
    NOT_POSSIBLE_TO_CREATE_CERT(40229, "无法生成证书"),
    CA_CERTS_NOT_EXIST(40230, "缺少CA证书链"),
    CA_CERT_CONVERT_ERROR(40231, "CA证书格式转换异常"),
    USER_CERT_VERIFY_FAIL(40232, "用户证书验证失败");

    /**
     * Both fields are public and read directly, as Result.failure does.
     */
    public int code;
    public String desc;

    ErrorEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
