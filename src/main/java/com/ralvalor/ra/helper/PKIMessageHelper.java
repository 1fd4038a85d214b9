/*
 * Builds, signs, sends and parses CMP (RFC 4210) PKI messages for a registration-authority client
 * SDK, and turns certificate bytes in DER, PEM, Base64 or hex form into X509Certificate objects.
 * Outgoing messages are assembled with genCertRequest/genCertReqMessages, genErrorMsgContent or
 * genCertConfirmContent, then wrapped and signed by genPKIMessage over the DER bytes that
 * getProtectedBytes produces; genErrorPKIMsg also posts the result over HTTP. Incoming replies are
 * checked by checkCmpHeaderAndSign against the transaction id and sender nonce the caller sent,
 * then resolveVarietyRepMessage sends them, by body type, to the cert-reply, key-recovery or
 * revocation parser. Failures come back as Result objects rather than exceptions. Shared state is
 * read from the static SDKService.config and from the transId-keyed map in SdkCommonVariable,
 * which must already hold the request's BaseCMPInfo before a certificate reply is parsed.
 */
package com.ralvalor.ra.helper;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.apache.client.core.ClientKeyStoreConfig;
import com.ralvalor.pki.apache.client.result.AdaptClientResult;
import com.ralvalor.pki.apache.client.result.RAClientResult;
import com.ralvalor.pki.apache.client.utils.ApacheClientHttpUtils;
import com.ralvalor.pki.core.exception.UtilException;
import com.ralvalor.pki.core.json.JsonUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.ra.asn1.DigestObjectIdentifiers;
import com.ralvalor.ra.asn1.NISTObjectIdentifiers;
import com.ralvalor.ra.asn1.RsaObjectIdentifiers;
import com.ralvalor.ra.asn1.SM2ObjectIdentifiers;
import com.ralvalor.ra.asn1.SignedAndEnvelopedData;
import com.ralvalor.ra.asn1.SymmetryObjectIdentifiers;
import com.ralvalor.ra.bean.BaseCMPInfo;
import com.ralvalor.ra.bean.ErrorMsg;
import com.ralvalor.ra.bean.Result;
import com.ralvalor.ra.bean.UserCertRep;
import com.ralvalor.ra.constant.SdkCommonVariable;
import com.ralvalor.ra.constant.SdkConstants;
import com.ralvalor.ra.error.ErrorEnum;
import com.ralvalor.ra.sdk.SDKService;
import com.ralvalor.ra.utils.DnUtil;
import com.ralvalor.ra.utils.SdkBCUtils;
import com.ralvalor.ra.utils.SdkCertUtils;
import com.ralvalor.ra.vo.FreeText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertStatus;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.KeyRecRepContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static and the class keeps no state of its own apart from the logger;
 * configuration such as trust certificates, the SDK private key and the user certificate serial
 * comes from SDKService.config at call time.
 */
public class PKIMessageHelper {

    private static Logger logger = LoggerFactory.getLogger(PKIMessageHelper.class);

    /**
     * PEM armour lines that convertDerCertToCert strips from text input before it retries the
     * remaining characters as Base64 and then as hex.
     */
    public static final String CERT_HEAD = "-----BEGIN CERTIFICATE-----";

    public static final String CERT_TAIL = "-----END CERTIFICATE-----";


    /**
     * 校验CMP消息头和签名
     *
     * @param pkiMessage
     * @param transId
     * @param senderNonce
     */
    public static Result checkCmpHeaderAndSign(byte[] pkiMessage, String transId, byte[] senderNonce) {

        // 构造PKIMessage消息体
        PKIMessage respPkiMessage = PKIMessage.getInstance(pkiMessage);
        // Null input gives a null message here, and this branch turns that into a failure Result
        // instead of a NullPointerException further down.
        if (respPkiMessage == null) {
            logger.info(" =================== No pkiMessage response message.");
            return Result.failure(ErrorEnum.NO_PKI_MESSAGE_RESP_MESSAGE);
        }
        // 构造PKIHeader消息头
        PKIHeader header = respPkiMessage.getHeader();
        // Each check below returns a distinct ErrorEnum, so the caller can tell which header field
        // failed; nothing is verified cryptographically until every header field has passed.
        if (header == null) {
            logger.info(" =================== No header in response message.");
            return Result.failure(ErrorEnum.NO_HEADER_IN_RESPONSE_MESSAGE);
        }
        // 检查消息头和签名
        if (header.getRecipNonce().getOctets().length != 16) {
            logger.info("检查消息头和签名 ====== Wrong length of received recip nonce (made up by server). Is " + header.getRecipNonce().getOctets().length + " byte but should be 16.");
            return Result.failure(ErrorEnum.WRONG_LEN_OF_RECEIVED_RECIP_NONCE);
        }
        // 获取消息头recipient
        String recipient = header.getRecipient().getName().toString();
        // The recipient name is only logged; it takes no part in accepting or rejecting the reply.
        logger.info("第三方唯一标识normal ========== " + recipient);
        // 检查TransId
        String transactionIdStr = new String(header.getTransactionID().getOctets());
        // The octets are decoded with the platform charset and compared case-insensitively with
        // the id the caller sent, so sending "abc" and receiving "ABC" passes, while any other id
        // fails.
        if (!transId.equalsIgnoreCase(transactionIdStr)) {
            logger.info(" =================== transid is not the same as the one we sent");
            return Result.failure(ErrorEnum.TRANS_ID_IS_NOT_THE_SAME_AS_WE_SENT);
        }
        // 检查SenderNonce
        if (header.getSenderNonce().getOctets().length != 16) {
            logger.info(" =================== Wrong length of received sender nonce (made up by server). Is " + header.getSenderNonce().getOctets().length + " byte but should be 16.");
            return Result.failure(ErrorEnum.WRONG_LEN_OF_RECEIVED_SENDER_NONCE);
        }
        // 校验返回的recipNonce与发送的senderNonce一致
        if (!Arrays.equals(header.getRecipNonce().getOctets(), senderNonce)) {
            logger.info(" =================== recipient nonce not the same as we sent away as the sender nonce. Sent: " + Arrays.toString(senderNonce) + " Received: " + Arrays.toString(header.getRecipNonce().getOctets()));
            return Result.failure(ErrorEnum.RECIPIENT_NONCE_NOT_THE_SAME_AS_WE_SENT);
        }
        // By this point both nonces are 16 bytes and the returned recipNonce equals the
        // senderNonce of our request, so a reply that carries another request's nonce is rejected
        // before any signature work.
        AlgorithmIdentifier algId = header.getProtectionAlg();
        // A missing protection algorithm, or an algorithm with no OID, leaves nothing to drive the
        // verification, so the reply is refused.
        if (algId == null || algId.getAlgorithm() == null || algId.getAlgorithm().getId() == null) {
            logger.info("检查消息头和签名 ======  Not possible to get algorithm.");
            return Result.failure(ErrorEnum.NO_PROTECTION_ALG_IN_PKI_HEADER);
        }
        String protectionAlgId = algId.getAlgorithm().getId();

        logger.debug("检查消息头和签名 ====== 校验签名值");
        // Only the first extra certificate is taken as the signer of the reply, so the reply must
        // carry at least one extra certificate.
        CMPCertificate[] extraCerts = respPkiMessage.getExtraCerts();
        X509Certificate certificate = null;
        boolean verifyResult;

        try {
            // The catch handles only the IOException from getEncoded, because convertDerCertToCert
            // logs its own parse failures and returns null instead of throwing.
            certificate = convertDerCertToCert(extraCerts[0].getEncoded());
        } catch (IOException e) {
            logger.error("验证证书转换异常", e);
            return Result.failure(ErrorEnum.VERIFY_CERT_CONVERSION_ERROR);
        }
        // 验签证书须为信任证书链中的证书或由其签发
        boolean trusted = false;
        // The signer is accepted when it equals any configured trust certificate or its signature
        // verifies under any trust certificate's public key. The OR short-circuits, so after a
        // match the remaining trust certificates are iterated but never compared or verified.
        for (X509Certificate trustCert : SDKService.config.getTrustCert()) {
            trusted = trusted || trustCert.equals(certificate) || SdkBCUtils.verifyCertByBC(certificate, trustCert.getPublicKey());
        }
        if (!trusted) {
            logger.info("检查消息头和签名 ====== 验签证书不受信任");
            return Result.failure(ErrorEnum.VERIFY_PKI_MESSAGE_PROTECTION_ERROR);
        }

        // 验证resp消息
        try {
            // The signature is checked over the DER of SEQUENCE{header, body}, rebuilt by
            // getProtectedBytes in the same way genPKIMessage builds the bytes it signs. The bit
            // string's raw bytes are the signature value, and the header's protection OID selects
            // the algorithm.
            verifyResult = SdkBCUtils.verifyCertByBC(protectionAlgId, certificate.getPublicKey(), getProtectedBytes(header, respPkiMessage.getBody()),
                    respPkiMessage.getProtection().getBytes());
            logger.info("验签结果 ====== :{}", verifyResult);
        } catch (Exception e) {
            logger.error("验证resp消息异常", e);
            return Result.failure(ErrorEnum.VERIFY_RESP_MESSAGE_ERROR);
        }
        // A verifier that throws and a verifier that returns false give different error codes:
        // VERIFY_RESP_MESSAGE_ERROR above and VERIFY_PKI_MESSAGE_PROTECTION_ERROR here.
        if (!verifyResult) {
            // 验证签名返回false时,直接返回错误信息
            logger.info("检查消息头和签名 ====== verify_pki_message_protection_error");
            return Result.failure(ErrorEnum.VERIFY_PKI_MESSAGE_PROTECTION_ERROR);
        }
        // On success the Result carries no info; callers then pass the same bytes to
        // resolveVarietyRepMessage for the body content.
        return Result.success(null);
    }

    /**
     * 发送错误信息
     *
     * @param normalName
     * @param normalPrivateKey
     * @param trustCaCert
     * @param normalCert
     * @param errMsg
     * @param errCode
     * @param recipNonce
     * @param senderNonce
     * @param transId
     * @param url
     * @param protectAlgName 国密传:SM2ObjectIdentifiers.sm2SignWithSm3, RSA传RSAObjectIdentifiers.sha1WithRSA
     */
    public static Result genErrorPKIMsg(String normalName, PrivateKey normalPrivateKey, X509Certificate[] trustCaCert, X509Certificate normalCert,
                                        String errMsg, int errCode, byte[] recipNonce, byte[] senderNonce,
                                        String transId, String url, ASN1ObjectIdentifier protectAlgName, ClientKeyStoreConfig clientKeyStoreConfig) {
        // This Result starts empty and gets either the server's info or its error; local build or
        // send failures return a fresh failure Result instead.
        Result sdkResult = new Result();

        // 封装ErrorMsgContent结构体
        logger.info("发送错误消息 ======== 1.封装ErrorMsgContent结构体");
        ErrorMsgContent errorMsgContent;
        try {
            // The error body always carries the rejection status, with errMsg as the free-text
            // detail and errCode as the integer error code.
            errorMsgContent = genErrorMsgContent(PKIStatus.rejection, errMsg, errCode);
        } catch (Exception e) {
            logger.error("=============== 封装ErrorMsgContent异常", e);
            return Result.failure(ErrorEnum.ERROR_MSG_CONTENT_EXCEPTION);
        }

        FreeText freeText = new FreeText();
        // The header free text is a JSON object whose signSn is the configured user certificate
        // serial, lower-cased, so it matches regardless of the case stored in configuration.
        freeText.setSignSn(SDKService.config.getUserCertSn().toLowerCase());
        // 封装PKIMesage结构体
        logger.debug("发送错误消息 ======== 2.封装PKIMesage结构体");
        PKIMessage errorPKIMessage = null;
        try {
            // The nonces are placed into the header exactly as given; the caller decides which
            // value echoes the server's nonce and which one is new.
            errorPKIMessage = genPKIMessage(normalPrivateKey, normalName, PKIBody.TYPE_ERROR, recipNonce, senderNonce,
                    transId, errorMsgContent, protectAlgName, JSON.toJSONString(freeText), normalCert);
        } catch (Exception e) {
            logger.error("=============== 封装ErrorMsg的PKIMessage异常", e);
            return Result.failure(ErrorEnum.MAKE_PKI_MESSAGE_EXCEPTION);
        }

        // 发送证书错误消息
        logger.debug("发送错误消息 ======== 3.发送证书错误消息");
        // The DER-encoded message is POSTed as application/pkixcmp, with the configured sign name,
        // HTTPS flag and HSM flag and the caller's keystore settings passed to the HTTP client.
        try {
            // 发送消息
            CloseableHttpResponse httpResponse = ApacheClientHttpUtils.sendApacheClientRequest(errorPKIMessage.getEncoded(), null, null,
                    url, "application/pkixcmp", SDKService.config.getSignName(), SDKService.config.isHttps(), "post", SDKService.config.isUseHsm(), clientKeyStoreConfig);
            // AdaptClientResult turns the raw HTTP response into success with info or failure with
            // an error code and message; only that outcome is kept.
            RAClientResult resultFromClientResponse = AdaptClientResult.getClientResponse(httpResponse);
            if (resultFromClientResponse.isSuccess()) {
                sdkResult.setInfo(resultFromClientResponse.getInfo());
            } else {
                // The server's error code and text are copied into a new ErrorMsg, and the Result
                // is returned with no info set.
                sdkResult.setErrorMsg(new ErrorMsg(resultFromClientResponse.getErrorMsg().getErrorCode(), resultFromClientResponse.getErrorMsg().getErrorMsg()));
                return sdkResult;
            }

        } catch (Exception e) {
            logger.error(" ============= 发送证书错误Http请求异常", e);
            return Result.failure(ErrorEnum.SEND_HTTP_MESSAGE_EXCEPTION);
        }
        logger.debug("发送错误消息 ========正常结束");

        return sdkResult;
    }

    /**
     * 解析CMP返回消息
     *
     * @param pkiInfo
     */
    public static Result resolveVarietyRepMessage(byte[] pkiInfo, String transId, int keyFormat) {
        // transId is passed on only for certificate replies, where it locates the stored request;
        // keyFormat is not passed to any parser.
        Result sdkResult = new Result();
        PKIMessage respPkiMessage = PKIMessage.getInstance(pkiInfo);
        PKIBody body = respPkiMessage.getBody();

        logger.debug("CMP返回body体的tagNo:{}", body.getType());

        // Initialization, certification and key-update replies share the CertRepMessage layout, so
        // all three go to the same parser.
        if (body.getType() == PKIBody.TYPE_INIT_REP || body.getType() == PKIBody.TYPE_CERT_REP
                || body.getType() == PKIBody.TYPE_KEY_UPDATE_REP) {

            // 解析注册申请/证书补发/证书更新返回的certRepMessage
            Result certRepSdkResult = null;
            try {
                certRepSdkResult = resolveCertRepMessage(respPkiMessage, transId);
            } catch (Exception e) {
                logger.error("解析CertRepMessage异常", e);
                return Result.failure(ErrorEnum.RESOLVE_CERT_REP_MESSAGE_EXCEPTION);
            }
            // On failure only the error message is copied, so the caller sees the parser's error
            // code and no partial certificate data.
            if (certRepSdkResult.isSuccess()) {
                sdkResult.setInfo(certRepSdkResult.getInfo());
            } else {
                sdkResult.setErrorMsg(certRepSdkResult.getErrorMsg());
                return sdkResult;
            }

        } else if (body.getType() == PKIBody.TYPE_KEY_RECOVERY_REP) {
            // 解析恢复证书返回keyRecRepContent
            Result recRepSdkResult = null;
            try {
                // Any runtime exception from the parser, such as a wrong cast or a missing array
                // entry, becomes a single error code instead of escaping.
                recRepSdkResult = resolveKeyRecRepContent(respPkiMessage);
            } catch (Exception e) {
                logger.error("解析KeyRecRepContent异常", e);
                return Result.failure(ErrorEnum.RESOLVE_REV_REP_CONTENT_EXCEPTION);
            }
            // Both fields are copied unchanged; exactly one of them is normally set by the parser.
            sdkResult.setInfo(recRepSdkResult.getInfo());
            sdkResult.setErrorMsg(recRepSdkResult.getErrorMsg());
        } else if (body.getType() == PKIBody.TYPE_REVOCATION_REP) {
            //解析撤销请求返回响应
            Result revRepSdkResult = null;
            try {
                // Revocation parsing needs only the body, not the header or the transaction id.
                revRepSdkResult = resolveRevRepContent(body);
            } catch (Exception e) {
                logger.error("解析RevRepContent异常", e);
                return Result.failure(ErrorEnum.RESOLVE_REV_REP_CONTENT_EXCEPTION);
            }
            sdkResult.setInfo(revRepSdkResult.getInfo());
            sdkResult.setErrorMsg(revRepSdkResult.getErrorMsg());
        } else {
            logger.debug("Cert body tag is:{}", body.getType());
            // Any other body type is refused with RA_NOT_SUPPORT_THIS_CERT_BODY_TAG, and that
            // includes an error body sent back by the server.
            return Result.failure(ErrorEnum.RA_NOT_SUPPORT_THIS_CERT_BODY_TAG);
        }
        return sdkResult;
    }

    /**
     * 解析keyRecRepContent结构体
     *
     * @param respPkiMessage
     * @return
     */
    private static Result resolveKeyRecRepContent(PKIMessage respPkiMessage) {
        PKIBody body = respPkiMessage.getBody();
        Result sdkResult = new Result();
        // The cast holds because resolveVarietyRepMessage calls this only when the body type is a
        // key recovery reply.
        KeyRecRepContent keyRecRepContent = (KeyRecRepContent) body.getContent();
        PKIStatusInfo pkiStatusInfo = keyRecRepContent.getStatus();

        UserCertRep userCertInfo = new UserCertRep();

        // GRANTED is the only status treated as success; grantedWithMods and every other status go
        // to the failure branch.
        if (PKIStatus.GRANTED == pkiStatusInfo.getStatus().intValue()) {
            logger.info("==========RA返回的恢复成功=========");
            logger.trace("==========提取签名证书=========");
            // The new signing certificate comes from the reply's own field, while the encryption
            // certificate and its key come from the key-pair history below.
            CMPCertificate newSigCert = keyRecRepContent.getNewSigCert();

            // 抽取CA返回来的证书
            Result checkResult = checkCMPCert(newSigCert);
            if (!checkResult.isSuccess()) {
                return checkResult;
            }

            X509Certificate signCert = (X509Certificate) checkResult.getInfo();
            // Certificates are handed back as full Base64 text, not as X509Certificate objects.
            String base64SignCert = SdkCertUtils.certToFullB64(signCert);
            userCertInfo.setSignCert(base64SignCert);

            logger.trace("==========提取加密证书=========");
            CertifiedKeyPair[] keyPairHist = keyRecRepContent.getKeyPairHist();
            // Only the first history entry is read; it must carry both the encryption certificate
            // and its encrypted private key.
            CertOrEncCert oldEncCert = keyPairHist[0].getCertOrEncCert();
            if (oldEncCert == null) {
                logger.info("No CertOrEncCert for certificate received.");
                return Result.failure(ErrorEnum.NO_CERT_OR_ENC_CERT_FOR_RECEIVED);
            }

            CMPCertificate cmpCertificate = oldEncCert.getCertificate();
            checkResult = checkCMPCert(cmpCertificate);
            if (!checkResult.isSuccess()) {
                return checkResult;
            }

            X509Certificate encCert = (X509Certificate) checkResult.getInfo();
            String base64EncCert = SdkCertUtils.certToFullB64(encCert);
            userCertInfo.setEncCert(base64EncCert);

            // The recovered private key arrives as a CRMF EncryptedValue; a missing one fails the
            // whole recovery even though both certificates parsed.
            EncryptedValue encPprKey = keyPairHist[0].getPrivateKey();
            if (encPprKey == null) {
                logger.info("No encPprKey for certificate received.");
                return Result.failure(ErrorEnum.NO_CERTIFIED_KEY_PAIR_FOR_RECEIVED);
            }

            // Both certificates must verify under the same CA certificate from the extra certs
            // before the private key is repackaged.
            checkResult = checkCmpCert(respPkiMessage.getExtraCerts(), signCert, encCert);
            if (!checkResult.isSuccess()) {
                return checkResult;
            }

            if (encPprKey != null) {
                SignedAndEnvelopedData signedAndEnvelopedData = null;
                try {
                    // The EncryptedValue is re-wrapped as a SignedAndEnvelopedData that the SDK
                    // key signs, with the configured user certificate serial naming the signer.
                    signedAndEnvelopedData = buildSignedAndEnvelopedData(signCert, encPprKey, SDKService.config.getUserCertSn());
                } catch (Exception e) {
                    logger.error("Build SignedAndEnvelopedData From Encryptedvalue Exception.", e);
                    return Result.failure(ErrorEnum.NO_CERT_OR_ENC_CERT_FOR_RECEIVED);
                }
                // The encrypted key is returned as Base64 of the DER-encoded
                // SignedAndEnvelopedData.
                userCertInfo.setEncPriKey(Base64.toBase64String(signedAndEnvelopedData.getDEREncoded()));
            }

            sdkResult.setInfo(userCertInfo);
        } else {
            PKIFreeText pkiFreeTexts = pkiStatusInfo.getStatusString();
            // The first status string is used as the reason when one exists, otherwise a fixed
            // "recovery failed" text; the failInfo bit string, read as an int, becomes the error
            // code.
            String failInfo = pkiFreeTexts == null ? "恢复失败" : pkiFreeTexts.getStringAt(0).toString();
            logger.debug("RA返回的恢复失败,原因:{}", failInfo);
            return Result.failure(pkiStatusInfo.getFailInfo().intValue(), failInfo);
        }

        return sdkResult;
    }

    /**
     * 校验CMP响应信息中的CA证书链是否签发了签名证书和加密证书
     *
     * @param extraCerts
     * @param signCert
     * @param encCert
     * @return
     */
    private static Result checkCmpCert(CMPCertificate[] extraCerts, X509Certificate signCert, X509Certificate encCert) {
        // The extra certificates must number at least two, i.e. the reply must carry a CA chain
        // beyond a single certificate, or the check fails at once.
        if (extraCerts == null || extraCerts.length < 2) {
            logger.error("缺少CA证书链");
            return Result.failure(ErrorEnum.CA_CERTS_NOT_EXIST);
        }
        boolean verifySuccess = false;
        X509Certificate x509Certificate = null;
        // Every extra certificate is converted, even after a match; one conversion failure aborts
        // the whole check with CA_CERT_CONVERT_ERROR.
        for (CMPCertificate extraCert : extraCerts) {
            try {
                x509Certificate = GMSSLX509Utils.convertCertificate(extraCert.getX509v3PKCert());
            } catch (Exception e) {
                logger.error("CA证书格式转换异常", e);
                return Result.failure(ErrorEnum.CA_CERT_CONVERT_ERROR);
            }
            // Once verifySuccess is true, later certificates are only converted and no longer used
            // for verification.
            if (!verifySuccess) {
                try {
                    // With encCert null the loop never breaks; a matching issuer sets
                    // verifySuccess, and that value then sticks for the rest of the loop.
                    verifySuccess = SdkBCUtils.verifyCertByBC(signCert, x509Certificate.getPublicKey());
                    if (encCert != null) {
                        // Both certificates must verify under one and the same issuer key. For
                        // example, with extra certs [signer, CA], the first fails for the user
                        // certificates and the second verifies both and breaks the loop.
                        verifySuccess = verifySuccess && SdkBCUtils.verifyCertByBC(encCert, x509Certificate.getPublicKey());
                        if (verifySuccess) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    logger.info("用户证书格式验证失败");
                }
            }
        }
        if (verifySuccess) {
            return Result.success();
        } else {
            logger.error("证书验证失败");
            return Result.failure(ErrorEnum.USER_CERT_VERIFY_FAIL);
        }

    }

    /**
     * 解析RevRepContent
     *
     * @param body
     * @return
     */
    public static Result resolveRevRepContent(PKIBody body) {
        Result sdkResult = new Result();
        // Only the first status entry is read, so a revocation reply covering several certificates
        // is judged by its first status alone.
        RevRepContent revRepContent = (RevRepContent) body.getContent();
        PKIStatusInfo[] pkiStatusInfos = revRepContent.getStatus();
        if (PKIStatus.GRANTED == pkiStatusInfos[0].getStatus().intValue()) {
            logger.debug("==========RA返回的撤销成功=========");
            // On success the info is the fixed text "revocation succeeded", not a parsed
            // structure.
            sdkResult.setInfo("撤销成功");
        } else {
            PKIFreeText pkiFreeTexts = pkiStatusInfos[0].getStatusString();
            // The failure text falls back to a fixed "revocation failed" when there is no status
            // string; the failInfo bit string, read as an int, is the error code.
            String failInfo = pkiFreeTexts == null ? "撤销失败" : pkiFreeTexts.getStringAt(0).toString();
            logger.debug("RA返回的撤销失败,原因:" + failInfo);
            return Result.failure(pkiStatusInfos[0].getFailInfo().intValue(), failInfo);
        }

        return sdkResult;

    }

    /**
     * 校验公钥证书
     *
     * @param cmpCertificate
     * @return
     */
    public static Result checkCMPCert(CMPCertificate cmpCertificate) {
        // Each failure stage has its own error code: a missing structure, an empty encoding, an
        // encoding exception, then a conversion failure.
        if (cmpCertificate == null) {
            logger.debug("No X509CertificateStructure for certificate received.");
            return Result.failure(ErrorEnum.NO_X509_CERT_FOR_RECEIVED);
        }

        byte[] encoded;
        try {
            encoded = cmpCertificate.getEncoded();
            // An empty encoding is treated like a missing certificate instead of being passed to
            // the parser.
            if (encoded == null || encoded.length <= 0) {
                logger.debug("No encoded certificate received");
                return Result.failure(ErrorEnum.NO_ENCODE_CERT_FOR_RECEIVED);
            }
        } catch (IOException e) {
            logger.debug("CMPCertificate Encode Exception.{}", e);
            return Result.failure(ErrorEnum.CMP_CERT_ENCODE_EXCEPTION);
        }

        X509Certificate cert = null;
        try {
            // The conversion tries DER/PEM first and then falls back to Base64 and hex text, so
            // certificates in any of these encodings are accepted.
            cert = convertDerCertToCert(encoded);
        } catch (Exception e) {
            logger.error("Not possible to create certificate.{}", e);
            return Result.failure(ErrorEnum.NOT_POSSIBLE_TO_CREATE_CERT);
        }
        // On success the Result info is the X509Certificate itself; callers cast getInfo back to
        // that type.
        return Result.success(cert);
    }

    /**
     * 解析certRepMessage结构体
     *
     * @param respPkiMessage
     * @param transId
     */
    public static Result resolveCertRepMessage(PKIMessage respPkiMessage, String transId) throws IOException {

        // body
        PKIBody body = respPkiMessage.getBody();
        // The cast holds for the three certificate-reply body types that resolveVarietyRepMessage
        // sends here.
        CertRepMessage certRepMessage = (CertRepMessage) body.getContent();
        if (certRepMessage == null) {
            logger.debug("============== No CertRepMessage for certificate received.");
            return Result.failure(ErrorEnum.NO_CERT_REQ_MESSAGE_RECEIVED);
        }

        CertResponse[] certResponses = certRepMessage.getResponse();
        UserCertRep userCertInfo = new UserCertRep();

        // 签名证书和加密证书
        X509Certificate signCert = null;
        X509Certificate encCert = null;

        // Each response is sorted as the signing or the encryption certificate; if two responses
        // are of the same kind, the later one overwrites the earlier.
        for (CertResponse resp : certResponses) {

            if (resp == null) {
                logger.debug("============== No CertResponse for certificate received.");
                return Result.failure(ErrorEnum.NO_CERT_RESPONSE_MESSAGE_RECEIVED);
            }

            PKIStatusInfo info = resp.getStatus();
            // 校验状态和错误信息
            if (info == null) {
                logger.debug("No PKIStatusInfo for certificate received.");
                return Result.failure(ErrorEnum.NO_PKI_STATUS_INFO_FOR_RECEIVE);
            }
            // Any status other than GRANTED ends the whole parse at the first such response,
            // discarding certificates already read from earlier responses.
            int pkiStatus = info.getStatus().intValue();
            if (pkiStatus != PKIStatus.GRANTED) {
                // 根据failInfo错误码返回错误: 300开头为openApi接口异常, hashSet中的为RA服务内部异常, 20502-20506为CA返回用户证书信息错误
                DERUTF8String stringAt = info.getStatusString().getStringAt(0);
                logger.error("Received Status is:[{}] but should be 0 because:[{}]", pkiStatus, stringAt);
                // Mapping order matters: the code prefix test runs first, then the inner-error
                // set, then the range check. For example, 20504 maps to
                // CA_RETURN_USER_CERT_INFO_ERROR only if it passes the first two tests, and any
                // unmatched code is returned as-is with the first status string.
                int failInfo = info.getFailInfo().intValue();
                if (String.valueOf(failInfo).startsWith(SdkConstants.ERROR_CODE_300)) {
                    return Result.failure(ErrorEnum.RA_OPEN_API_INNER_EXCEPTION);
                } else if (getRaServiceInnerErrorCodes().contains(failInfo)) {
                    return Result.failure(ErrorEnum.RA_SERVICE_INNER_EXCEPTION);
                } else if (failInfo >= 20502 && failInfo <= 20506) {
                    return Result.failure(ErrorEnum.CA_RETURN_USER_CERT_INFO_ERROR);
                }
                return Result.failure(failInfo, stringAt.toString());
            }
            CertifiedKeyPair certifiedKeyPair = resp.getCertifiedKeyPair();
            if (certifiedKeyPair == null) {
                logger.debug("No CertifiedKeyPair for certificate received.");
                return Result.failure(ErrorEnum.NO_CERTIFIED_KEY_PAIR_FOR_RECEIVED);
            }
            // 获取证书
            CertOrEncCert certOrEncCert = certifiedKeyPair.getCertOrEncCert();
            // A granted response must still carry a CertifiedKeyPair and a CertOrEncCert; an
            // encrypted-certificate form gives no certificate here.
            if (certOrEncCert == null) {
                logger.debug("No CertOrEncCert for certificate received.");
                return Result.failure(ErrorEnum.NO_CERT_OR_ENC_CERT_FOR_RECEIVED);
            }
            CMPCertificate cmpCertificate = certOrEncCert.getCertificate();
            // 判断是签名还是加密证书
            Map<String, Object> headerMap = SdkCommonVariable.getHeaderMap();
            // The map entry for transId is stored when the request is sent; without it, the
            // response's certReqId cannot be matched to a request.
            BaseCMPInfo baseCMPInfo = (BaseCMPInfo) headerMap.get(transId);
            if (logger.isDebugEnabled()) {
                logger.debug("RASDK get baseCMPInfo:[{}]", JsonUtils.object2Json(baseCMPInfo));
            }
            if (baseCMPInfo == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(" ============= No ra send transId.");
                }
                return Result.failure(ErrorEnum.NO_RA_SEND_TRANS_ID);
            }

            // certReqId与请求id一致为签名证书, 为-1时为加密证书
            boolean isSignCert = false;
            // Classification example: with a stored requestId of 5, certReqId 5 is the signing
            // certificate, -1 is the encryption certificate, and any other value such as 7 fails
            // with RA_RECEIVED_CERT_REQ_ID_IS_ERROR.
            long requestId = baseCMPInfo.getRequestId();
            long receiveCertReqId = resp.getCertReqId().getValue().longValue();
            if (receiveCertReqId == requestId) {
                isSignCert = true;
            } else {
                if (receiveCertReqId == -1) {
                    isSignCert = false;
                } else {
                    logger.debug("=============== Received CertReqId is:[{}] but should be:[{}] ", receiveCertReqId, requestId);
                    return Result.failure(ErrorEnum.RA_RECEIVED_CERT_REQ_ID_IS_ERROR);
                }
            }
            // 校验公钥证书
            Result checkResult = checkCMPCert(cmpCertificate);
            // The certificate is parsed only after its certReqId is accepted, so an id mismatch is
            // reported even when the certificate is well formed.
            if (!checkResult.isSuccess()) {
                return checkResult;
            }
            if (isSignCert) {
                signCert = (X509Certificate) checkResult.getInfo();
                String base64SignCert = SdkCertUtils.certToFullB64(signCert);
                userCertInfo.setSignCert(base64SignCert);
            } else {
                encCert = (X509Certificate) checkResult.getInfo();
                String base64EncCert = SdkCertUtils.certToFullB64(encCert);
                userCertInfo.setEncCert(base64EncCert);
            }

            // 获取加密私钥
            EncryptedValue privateKey = certifiedKeyPair.getPrivateKey();
            // The EncryptedValue only decides whether a key is present. The stored value is
            // element index 3 of the re-encoded CertResponse sequence, read as an OCTET STRING and
            // kept as text made from its bytes with the platform charset.
            if (privateKey != null) {
                ASN1OctetString priKey = ASN1OctetString.getInstance
                        (ASN1Sequence.getInstance(resp.getEncoded()).getObjectAt(3));
                userCertInfo.setEncPriKey(new String(priKey.getOctets()));
            }
        }
        // CA返回证书链的校验
        Result checkResult = checkCmpCert(respPkiMessage.getExtraCerts(), signCert, encCert);
        if (!checkResult.isSuccess()) {
            return checkResult;
        }
        return Result.success(userCertInfo);
    }

    /**
     * A new set is built on every call; it holds boxed Integers, so contains(int) autoboxes the
     * failInfo before comparing.
     */
    private static HashSet getRaServiceInnerErrorCodes() {
        HashSet hashSet = new HashSet();
        hashSet.add(20339);
        hashSet.add(20340);
        hashSet.add(20317);
        hashSet.add(20403);
        hashSet.add(20334);
        hashSet.add(20328);
        return hashSet;
    }

    /**
     * Prints one of four markers showing which branch of the failInfo mapping a sample code takes;
     * 100001 is outside the fixed set and the range, so the result depends only on the prefix
     * comparison.
     */
    public static void main(String[] args) {
        int failInfo = 100001;
        // substring(0, 3) needs a code of at least three digits; in practice this matches the
        // startsWith test used in resolveCertRepMessage.
        if (SdkConstants.ERROR_CODE_300.equals(String.valueOf(failInfo).substring(0, 3))) {
            System.out.println(1111);
        } else if (getRaServiceInnerErrorCodes().contains(failInfo)) {
            System.out.println(2222);
        } else if (failInfo >= 20502 && failInfo <= 20506) {
            System.out.println(3333);
        } else {
            System.out.println(4444);
        }
    }

    /**
     * 生成证书请求标准结构
     *
     * @param publicKey    申请证书的公钥
     * @param certReqId    发送的Request的id
     * @param signAlg      签名算法标识
     * @return
     * @throws Exception
     */
    public static CertRequest genCertRequest(byte[] publicKey, ASN1ObjectIdentifier signAlg, long certReqId, int certType) throws Exception {
        // The template carries version 1, the signing algorithm, the public key (possibly null)
        // and the key-usage extension; the subject and validity are left to the server.
        CertTemplateBuilder myCertTemplate = new CertTemplateBuilder();
        myCertTemplate.setVersion(1);
        myCertTemplate.setSigningAlg(new AlgorithmIdentifier(signAlg));
        SubjectPublicKeyInfo keyInfo = null;
        // A null publicKey leaves keyInfo null, so the template goes out without a public key.
        if (null != publicKey) {
            // 生成SubjectPublicKeyInfo
            if (SM2ObjectIdentifiers.sm2SignWithSm3.equals(signAlg)) {
                // For SM2 signing certificates the bytes are already DER SubjectPublicKeyInfo; for
                // other SM2 types they are raw key bytes, converted through Base64 into a
                // PublicKey.
                if (certType == SdkConstants.CERT_TYPE_SIGN_2) {
                    keyInfo = SubjectPublicKeyInfo.getInstance(publicKey);
                } else {
                    PublicKey pubKey = SdkCertUtils.convertSM2PublicKey(Base64.toBase64String(publicKey));
                    keyInfo = SubjectPublicKeyInfo.getInstance(pubKey.getEncoded());
                }
            } else if (NISTObjectIdentifiers.nistSignAlgorithm.equals(signAlg)) {
                // On the NIST branch only signing certificates get a key; for any other certType
                // keyInfo stays null.
                if (certType == SdkConstants.CERT_TYPE_SIGN_2) {
                    try {
                        // Bytes that do not parse as SubjectPublicKeyInfo are retried as a raw
                        // secp256r1 point.
                        keyInfo = SubjectPublicKeyInfo.getInstance(publicKey);
                    } catch (Exception e) {
                        // 非SubjectPublicKeyInfo编码时按secp256r1曲线公钥解析
                        PublicKey pubKey = SdkCertUtils.convertECPublicKey(Base64.toBase64String(publicKey), NISTNamedCurves.getName(SECObjectIdentifiers.secp256r1));
                        keyInfo = SubjectPublicKeyInfo.getInstance(pubKey.getEncoded());
                    }
                }
            } else {
                // Signing certificates on this branch already provide DER SubjectPublicKeyInfo;
                // other types provide only the RSA modulus.
                if (certType == SdkConstants.CERT_TYPE_SIGN_2) {
                    keyInfo = SubjectPublicKeyInfo.getInstance(publicKey);
                } else { // 由RSA模数和公开指数65537生成publicKeyInfo
                    KeyFactory kf = KeyFactory.getInstance("RSA", new BouncyCastleProvider());
                    // The modulus bytes are read as an unsigned big-endian integer, so a leading
                    // byte of 0x80 or above is not taken as a negative number.
                    RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(BigIntegers.fromUnsignedByteArray(publicKey), RSAKeyGenParameterSpec.F4);
                    PublicKey pubKey = kf.generatePublic(rsaPublicKeySpec);
                    keyInfo = SubjectPublicKeyInfo.getInstance(pubKey.getEncoded());
                }
            }
        }
        myCertTemplate.setPublicKey(keyInfo);
        // 封装Extension结构
        ExtensionsGenerator extgen = new ExtensionsGenerator();
        try {
            // Key-usage constants are distinct bits, so adding them equals OR-ing them. A certType
            // other than signing or encryption gives 0, i.e. an empty key usage.
            int keyUsageBits = 0;
            if (certType == SdkConstants.CERT_TYPE_SIGN_2) { // 签名证书
                keyUsageBits = X509KeyUsage.digitalSignature + X509KeyUsage.nonRepudiation;
            } else if (certType == SdkConstants.CERT_TYPE_ENC_3) { // 加密证书
                keyUsageBits = X509KeyUsage.keyEncipherment + X509KeyUsage.dataEncipherment + X509KeyUsage.keyAgreement;

            }
            X509KeyUsage ku = new X509KeyUsage(keyUsageBits);
            // The key-usage extension is added as non-critical.
            extgen.addExtension(Extension.keyUsage, false, ku);
        } catch (IOException e) {
            throw new UtilException("封装CertRequest的扩展信息异常", e);
        }
        myCertTemplate.setExtensions(extgen.generate());

        // The request carries the caller's certReqId, which the reply echoes and
        // resolveCertRepMessage compares with the stored request id; no controls are attached.
        return new CertRequest(new ASN1Integer(certReqId), myCertTemplate.build(), null);
    }

    /**
     * 生成证书请求消息集合
     *
     * @param certRequests
     * @return
     */
    public static CertReqMessages genCertReqMessages(CertRequest[] certRequests) {
        // The output array has the input's length, so a null input entry leaves a null slot in the
        // same position.
        CertReqMsg[] certReqMsgs = new CertReqMsg[certRequests.length];
        for (int i = 0; i < certRequests.length; i++) {
            if (certRequests[i] != null) {
                // Each message is built without proof of possession and without registration info.
                CertReqMsg certReqMsg = new CertReqMsg(certRequests[i], null, null);
                certReqMsgs[i] = certReqMsg;
            }
        }
        return new CertReqMessages(certReqMsgs);
    }

    /**
     * 封装PKI消息封装结构
     *
     * @param normalPrivateKey
     * @param sender
     * @param tagNo
     * @param recipNonce
     * @param senderNonce
     * @param transId
     * @param asn1Encodable
     * @param protectionAlg
     * @param freeText
     * @param normalCert
     * @return
     * @throws Exception
     */
    public static PKIMessage genPKIMessage(PrivateKey normalPrivateKey, String sender, int tagNo,
                                           byte[] recipNonce, byte[] senderNonce, String transId, ASN1Encodable asn1Encodable,
                                           ASN1ObjectIdentifier protectionAlg, String freeText, X509Certificate normalCert) throws Exception {

        // 封装PKIBody结构体
        PKIBody myPKIBody = new PKIBody(tagNo, asn1Encodable);
        // The sender is encoded as a URI GeneralName, and the recipient is always the fixed URI
        // "RA".
        GeneralName normalName = new GeneralName(GeneralName.uniformResourceIdentifier, sender);
        GeneralName raName = new GeneralName(GeneralName.uniformResourceIdentifier, "RA");
        // 封装PKIHeader结构体
        PKIHeaderBuilder myPKIHeader = new PKIHeaderBuilder(1, normalName, raName);
        // 设置签名时间
        myPKIHeader.setMessageTime(new ASN1GeneralizedTime(new Date()));
        // 设置sendNonce
        myPKIHeader.setSenderNonce(new DEROctetString(senderNonce));
        // 设置RecpNonce
        myPKIHeader.setRecipNonce(new DEROctetString(recipNonce));
        // 设置TransId
        myPKIHeader.setTransactionID(transId.getBytes());
        // 设置签名算法标识
        myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(protectionAlg));
        // 设置freeText
        if (null != freeText) {
            // freeText goes into the header only when it is non-null; genErrorPKIMsg passes the
            // JSON with the signing-certificate serial here.
            myPKIHeader.setFreeText(new PKIFreeText(freeText));
        }

        PKIHeader myHeader = myPKIHeader.build();

        // The key is checked after the header is built and before any signing, so a null key
        // throws instead of producing an unsigned message.
        if (normalPrivateKey == null) {
            throw new Exception("第三方签名私钥为空");
        }

        logger.info("被签名计算的原始数据："+ Base64.toBase64String(getProtectedBytes(myHeader, myPKIBody)));
        // 使用BC对当前消息签名
        String signValue;
        // The protection OID picks the signer: SM2 with SM3, SHA256withRSA, SHA1withRSA, or else
        // SHA256withECDSA. The first three take Base64 input and return Base64, and the ECDSA
        // bytes are Base64-encoded here, so signValue is Base64 text in every branch.
        if (protectionAlg.getId().equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
            signValue = GMSSLSM2SignUtils.signByBC(normalPrivateKey, Base64.toBase64String(getProtectedBytes(myHeader, myPKIBody)));
        }else if (protectionAlg.getId().equalsIgnoreCase(RsaObjectIdentifiers.sha256WithRSA.getId())) {
            signValue = GMSSLRSASignUtils.signByBC(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(), normalPrivateKey, Base64.toBase64String(getProtectedBytes(myHeader, myPKIBody)));
        }else if (protectionAlg.getId().equalsIgnoreCase(RsaObjectIdentifiers.sha1WithRSA.getId())) {
            signValue = GMSSLRSASignUtils.signByBC(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(), normalPrivateKey, Base64.toBase64String(getProtectedBytes(myHeader, myPKIBody)));
        } else {  // 其余按SHA256withECDSA签名
            signValue = Base64.toBase64String(GMSSLBCSignUtils.generateSignature(
                    GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName(), normalPrivateKey, getProtectedBytes(myHeader, myPKIBody)));
        }
        // A blank signature means the signing utility failed without throwing; the message is not
        // built.
        if (StringUtils.isBlank(signValue)) {
            throw new Exception("使用BC签名失败");
        }

        // The signature is Base64-decoded into the protection bit string, and normalCert becomes
        // the only extra certificate, which is the one checkCmpHeaderAndSign reads on the other
        // side.
        logger.info("签名值："+signValue);
        // 设置证书链
        CMPCertificate[] cmpCert = getCMPCert(normalCert);
        // 生成PKIMessage

        PKIMessage pkiMessage = new PKIMessage(myHeader, myPKIBody, new DERBitString(Base64.decode(signValue)), cmpCert);

        return pkiMessage;
    }

    /**
     * Signing and verification both use these bytes, so the header and body must not change after
     * signing. On an encoding failure the error is logged and null is returned.
     */
    public static byte[] getProtectedBytes(PKIHeader header, PKIBody body) {
        byte[] res = null;

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(header);
        v.add(body);

        ASN1Encodable protectedPart = new DERSequence(v);

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DEROutputStream out = new DEROutputStream(bao);
            out.writeObject(protectedPart);
            res = bao.toByteArray();
        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(), ex);
        }

        return res;
    }

    /**
     * 生成certConfirmContent
     *
     * @param hash
     * @return
     */
    public static CertConfirmContent genCertConfirmContent(String hash, long certReqId) {
        // 构造certStatus结构
        CertStatus certStatus = new CertStatus(hash.getBytes(), new BigInteger(String.valueOf(certReqId)));

        // The confirmation holds a single CertStatus. Its certHash is the hash string's bytes in
        // the platform charset, and its certReqId is built from the decimal text of the id, e.g. 5
        // becomes BigInteger 5.
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(certStatus);

        // Wrapping the vector as a DER SEQUENCE and parsing it again gives the CertConfirmContent
        // type without a public constructor.
        CertConfirmContent certConfirmContent = CertConfirmContent.getInstance(new DERSequence(v));

        return certConfirmContent;
    }

    /**
     * cert 转化成CMPCertificate
     *
     * @param cert
     * @return
     * @throws CertificateEncodingException
     * @throws IOException
     */
    private static CMPCertificate[] getCMPCert(Certificate cert) throws CertificateEncodingException, IOException {

        // The certificate's DER is parsed into the Bouncy Castle Certificate structure that
        // CMPCertificate wraps; the array always has exactly one element, with no chain added.
        ASN1InputStream ins = new ASN1InputStream(cert.getEncoded());

        try {
            ASN1Primitive pcert = ins.readObject();
            org.bouncycastle.asn1.x509.Certificate certStructure = org.bouncycastle.asn1.x509.Certificate.getInstance(pcert.toASN1Primitive());

            CMPCertificate[] res = new CMPCertificate[]{
                    new CMPCertificate(certStructure)
            };

            return res;
        } finally {
            // The stream is closed in finally, so it is released even when parsing throws.
            ins.close();
        }

    }

    /**
     * 生成错误信息
     *
     * @param pkiStatus
     * @param errorDetails
     * @param errorCode
     * @return
     */
    public static ErrorMsgContent genErrorMsgContent(PKIStatus pkiStatus, String errorDetails, int errorCode) {

        // 构造pkiFreeText结构
        PKIFreeText pkiFreeText = new PKIFreeText(errorDetails);
        // 构造pkiStatusInfo结构
        PKIStatusInfo pkiStatusInfo = new PKIStatusInfo(pkiStatus);
        // 构造ErrorMsgContent结构
        ErrorMsgContent errorMessage = new ErrorMsgContent(pkiStatusInfo, new ASN1Integer(errorCode), pkiFreeText);

        // Only the status is set in PKIStatusInfo; the text goes in errorDetails and the numeric
        // code in errorCode, the two optional fields of ErrorMsgContent.
        return errorMessage;
    }

    /**
     * 获取16字节随机数
     *
     * @param length
     * @return
     */
    public static byte[] genRandomByHsm(int length) throws SdfSDKException {
        // Always yields 16 fresh random bytes from SecureRandom, the nonce length that
        // checkCmpHeaderAndSign requires for both header nonces.
        byte[] normalSenderNonce = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(normalSenderNonce);
        return normalSenderNonce;
    }

    /**
     * 将DER、Base64或十六进制编码的证书转化成X509Certificate
     *
     * @param certder
     * @return
     */
    public static X509Certificate convertDerCertToCert(byte[] certder) {
        CertificateFactory cf = null;
        X509Certificate x509Cert = null;
        InputStream inStream = null;
        try {
            // Bouncy Castle's X.509 factory reads both DER and PEM input; a CertificateException
            // is swallowed so the text fallbacks below can run.
            cf = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
            inStream = new ByteArrayInputStream(certder);
            try {
                x509Cert = (X509Certificate) cf.generateCertificate(inStream);
            } catch (CertificateException e) {
                // 非DER/PEM证书时Bouncy Castle抛出异常，按下面的文本格式解析
            }

            if (null != x509Cert) {
                return x509Cert;
            }
            // 去除PEM头尾及换行后按Base64或十六进制解析
            String pemStr = new String(certder);
            pemStr = pemStr.replace(CERT_HEAD, "").replace(CERT_TAIL, "");
            pemStr = pemStr.replace("\r", "").replace("\n", "");
            pemStr = pemStr.replace("\\r", "").replace("\\n", "");
            // Base64 is tried first and hex only if that fails; each helper returns null on
            // failure, so a null at the end means none of the three formats worked.
            x509Cert = getCertFromB64(pemStr);
            if (x509Cert == null) {
                x509Cert = getCertFromStr16(pemStr);
            }
        } catch (Exception e) {
            // Any other failure is logged and null is returned; callers must check for null
            // instead of catching an exception.
            logger.error("证书转换异常", e);
        } finally {
            try {
                if (null != inStream) {
                    inStream.close();
                }
            } catch (Exception e) {
                logger.error("关闭文件流异常", e);
            }
        }

        return x509Cert;
    }

    /*
     * 从证书base64串读入证书
     * b64：证书base64字符串
     */
    public static synchronized X509Certificate getCertFromB64(String b64) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
            byte[] bsCert = Base64.decode(b64);

            InputStream inStream = new ByteArrayInputStream(bsCert);
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(inStream);
            return x509Cert;
        } catch (Exception e) {
            System.err.println("getCertFromB64 error: "
                    + e.toString());
        }
        return null;
    }

    /*
     * 将十六进制字符串转换为证书
     */
    public static X509Certificate getCertFromStr16(String hexStr) {
        // A null from hex2byte makes the stream constructor throw, which the catch below turns
        // into a null return.
        byte[] certBytes = hex2byte(hexStr);
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
            InputStream inStream = new ByteArrayInputStream(certBytes);
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(inStream);
            return x509Cert;
        } catch (Exception e) {
            System.err.println("getCertFromFullStr error: "
                    + e.toString());
        }
        return null;
    }

    /*
     * 把十六进制字符串转化成byte数组
     */
    public static byte[] hex2byte(String hexStr) {
        // Null or empty input gives null; the input is trimmed first, so surrounding spaces do not
        // make the length odd.
        if (null != hexStr && !"".equals(hexStr)) { // 先做有效性校验，如果输入为空或NULL均时，返回NULL
            hexStr = hexStr.trim();

            StringBuffer hexBuffer = new StringBuffer(hexStr);
            int len = hexBuffer.length();
            // An odd length after trimming gives null, since each byte needs two hex digits.
            if (len == 0 || len % 2 == 1) {
                // 判断字符串长度是否为偶数，如果为 0 或是奇数，均返回为NULL
                return null;
            }
            byte[] bytes = new byte[len / 2];
            try {
                for (int i = 0; i < len; i = i + 2) {
                    // Each pair is parsed with a 0x prefix and cast to byte, keeping the low 8
                    // bits; "3082" becomes {0x30, (byte)0x82 = -126}, and a non-hex pair throws
                    // and gives null.
                    bytes[i / 2] = (byte) Integer.decode(
                            "0x" + hexBuffer.substring(i, i + 2)).intValue();
                }
                return bytes;
            } catch (Exception e) {
                return null; //发生异常返回NULL
            }
        }
        return null;
    }

    /**
     * 构建SignedAndEnvelopedData结构对象
     *
     * @param signCert       签名证书
     * @param encryptedValue CMP响应中的EncryptedValue对象
     * @param userSignSn     用户签名证书sn
     * @return
     * @throws Exception
     */
    private static SignedAndEnvelopedData buildSignedAndEnvelopedData(X509Certificate signCert,
                                                                      EncryptedValue encryptedValue, String userSignSn) throws Exception {
        // 获取签名证书与系统证书的签发者DN
        String signCertIssuerDN = X500Name.getInstance(signCert.getIssuerX500Principal().getEncoded()).toString();
        // The signing certificate's issuer names the recipient, and the system certificate's
        // issuer names the signer in makeSignerInfos.
        String systemCertIssuerDN = X500Name.getInstance(SDKService.config.getSystemCert().getIssuerX500Principal().getEncoded()).toString();
        // 根据证书判断密钥类型
        String caAlg = signCert.getSigAlgName();

        // SignedAndEnvelopedData数据结构
        ASN1Integer version = new ASN1Integer(1);
        ASN1Set digestAlgorithms = null;
        // The match is on the signing certificate's signature algorithm name: the three RSA names
        // choose the SHA-1 digest OID, and any other name chooses SM3.
        if ("SHA-1WithRSA".equalsIgnoreCase(caAlg) || "SHA1WithRSA".equalsIgnoreCase(caAlg) || "SHA256WithRSA".equalsIgnoreCase(caAlg)) {
            digestAlgorithms = new DERSet(new AlgorithmIdentifier(DigestObjectIdentifiers.sha1));
        } else {
            digestAlgorithms = new DERSet(new AlgorithmIdentifier(DigestObjectIdentifiers.sm3));
        }
        // recipientInfos封装
        RecipientIdentifier rid = new RecipientIdentifier(new IssuerAndSerialNumber(DnUtil.getRFC4519X500Name(signCertIssuerDN),
                signCert.getSerialNumber()));
        // The recipient is identified by the signing certificate's issuer and serial; the key
        // algorithm and encrypted symmetric key are copied unchanged from the EncryptedValue.
        KeyTransRecipientInfo keyTransRecipientInfo = new KeyTransRecipientInfo(rid, encryptedValue.getKeyAlg(), new DEROctetString(encryptedValue.getEncSymmKey().getOctets()));
        // The EncryptedValue's symmetric algorithm and encrypted value become the encrypted
        // content below, so no decryption or re-encryption happens here.
        ASN1Set recipientInfos = new DERSet(keyTransRecipientInfo);

        // encryptedContentInfo构建
        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(SymmetryObjectIdentifiers.contentType, encryptedValue.getSymmAlg(),
                new DEROctetString(encryptedValue.getEncValue().getOctets()));

        // SignerInfos的封装：参与签名运算的字段：version->recipientInfos->digestAlgorithms->encryptedContentInfo
        byte[] mergeData = SdkCertUtils.byteMergerAll(version.getEncoded(), recipientInfos.getEncoded(),
                digestAlgorithms.getEncoded(), encryptedContentInfo.getEncoded());
        // The signed bytes are the concatenated DER of version, recipientInfos, digestAlgorithms
        // and encryptedContentInfo, in that order. The signer serial is parsed as hex, e.g. "1a2b"
        // becomes 6699.
        ASN1Set signerInfos = makeSignerInfos(systemCertIssuerDN, new BigInteger(userSignSn, 16), mergeData);
        // The certificate and CRL fields are left out, so a receiver must locate the signer from
        // the issuer and serial alone.
        SignedAndEnvelopedData envelopedData = new SignedAndEnvelopedData(version, recipientInfos,
                digestAlgorithms, encryptedContentInfo, null, null, signerInfos);

        return envelopedData;
    }

    /**
     * 构建签名信息
     *
     * @param keyGeneraterCertIssuerDN 加密密钥对生成方证书DN
     * @param keyGeneraterCertSN       加密密钥对生成方证书SN
     * @param structData               签名结构体字节数组
     * @return
     * @throws Exception
     */
    public static ASN1Set makeSignerInfos(String keyGeneraterCertIssuerDN, BigInteger keyGeneraterCertSN, byte[] structData) throws Exception {
        // The configured SDK private key signs the data; its Java type alone selects the algorithm
        // below.
        PrivateKey privateKey = SDKService.config.getPrivateKey();
        // 构建签名者标识
        SignerIdentifier sid = new SignerIdentifier(new IssuerAndSerialNumber(DnUtil.getRFC4519X500Name(keyGeneraterCertIssuerDN), keyGeneraterCertSN));
        // RSA私钥使用SHA1WithRSA, 其余使用SM3withSM2
        AlgorithmIdentifier digAlgorithm = null;
        AlgorithmIdentifier digEncryptionAlgorithm = null;
        ASN1OctetString encryptedDigest = null;
        if (privateKey instanceof RSAPrivateKey) {
            digAlgorithm = new AlgorithmIdentifier(DigestObjectIdentifiers.sha1);
            digEncryptionAlgorithm = new AlgorithmIdentifier(RsaObjectIdentifiers.rsaEncryption);
            // The "BC" provider is looked up by name, so Bouncy Castle must be registered with
            // java.security.Security or getInstance throws NoSuchProviderException.
            Signature signature = Signature.getInstance("SHA1WithRSAEncryption", "BC");
            signature.initSign(privateKey);
            signature.update(structData);
            encryptedDigest = new DEROctetString(signature.sign());
        } else {
            digAlgorithm = new AlgorithmIdentifier(DigestObjectIdentifiers.sm3);
            digEncryptionAlgorithm = new AlgorithmIdentifier(SM2ObjectIdentifiers.sm2256_sign);
            // Any private key that is not RSA is signed as SM3withSM2, so an EC key of another
            // curve also goes down this branch.
            Signature signature = Signature.getInstance("SM3withSM2", "BC");
            signature.initSign(privateKey);
            signature.update(structData);
            // 获取签名值字节数组
            encryptedDigest = new DEROctetString(signature.sign());
        }
        // 封装SignerInfo
        ASN1Set asn1Set = null;
        // No authenticated or unauthenticated attributes are included, so the signature covers
        // structData directly; the version comes from the SignerIdentifier choice.
        SignerInfo signerInfo = new SignerInfo(sid, digAlgorithm, asn1Set, digEncryptionAlgorithm,
                encryptedDigest, null);
        // A DER SET with this single SignerInfo is returned, as SignedAndEnvelopedData expects for
        // its signerInfos field.
        return new DERSet(signerInfo);
    }

}
