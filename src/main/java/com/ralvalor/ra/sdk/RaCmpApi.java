/*
 * Runs the client side of a CMP certificate exchange with an RA over HTTP: an issue, key-update or
 * key-recovery request, then either a certificate confirmation or an error message that ends the
 * exchange. sendCertReqMessage fetches the RA's nonce, then builds and signs a PKIMessage and
 * posts it. It then checks the reply's header and signature and extracts the certificate data. It
 * records both nonces and the request id in the shared header map keyed by transId, and maps
 * applyNo to transId in the apply map. sendConfirmMessage and sendErrorMessage read those entries
 * back by applyNo and remove them only when their own send succeeds. Endpoints, signing key and
 * certificates all come from SDKService.config.
 */
package com.ralvalor.ra.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.apache.client.core.ClientErrorEnum;
import com.ralvalor.pki.apache.client.core.ClientKeyStoreConfig;
import com.ralvalor.pki.apache.client.result.AdaptClientResult;
import com.ralvalor.pki.apache.client.result.RAClientResult;
import com.ralvalor.pki.apache.client.utils.ApacheClientHttpUtils;
import com.ralvalor.pki.core.json.JsonUtils;
import com.ralvalor.ra.asn1.NISTObjectIdentifiers;
import com.ralvalor.ra.asn1.RsaObjectIdentifiers;
import com.ralvalor.ra.asn1.SM2ObjectIdentifiers;
import com.ralvalor.ra.bean.BaseCMPInfo;
import com.ralvalor.ra.bean.DoubleCode;
import com.ralvalor.ra.bean.ErrorMsg;
import com.ralvalor.ra.bean.Result;
import com.ralvalor.ra.bean.UserCertReq;
import com.ralvalor.ra.constant.SdkCommonVariable;
import com.ralvalor.ra.constant.SdkConstants;
import com.ralvalor.ra.error.ErrorEnum;
import com.ralvalor.ra.helper.PKIMessageHelper;
import com.ralvalor.ra.utils.SdkJsonUtils;
import com.ralvalor.ra.utils.SdkP10Utils;
import com.ralvalor.ra.vo.FreeText;

import java.io.IOException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class RaCmpApi {

    /**
     * Built with getClass(), so a subclass logs under its own class name.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * certReqId生成锁
     */
    private final static Object LOCK_CERT_REQ_ID = "certReqId";

    /*********************************** RA提供的调用接口 ***********************************/

    /**
     * 签发/更新/恢复申请
     */
    public Result sendCertReqMessage(int applyType, String transId, String normalName, String normalSignAlgOid, String applyNo,
                                     UserCertReq userCertReq, Integer keyFormat, ClientKeyStoreConfig clientKeyStoreConfig) {

        // applyType must be one of the issue, update or recovery constants; other values are
        // rejected only later, when the PKIMessage is built.
        logger.debug("签发/更新/恢复申请 ======== 【开始】申请类型为{}，申请事务Id为{}, normalName为{}，normalSignAlgOid为{}, applyNo为{} ",
                applyType, transId, normalName, normalSignAlgOid, applyNo);

        Result sdkResult = new Result();

        /*************1.参与校验 *********************************/
        logger.debug("签发/更新/恢复申请 ======== 0.参与校验");
        // 校验参数
        if (StringUtils.isAnyBlank(transId, normalSignAlgOid, normalName,applyNo)) {
            logger.warn("=============== 参数中transId, normalSignAlgOid,normalName,applyNo存在空值");
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }

        // 确定PKIMessage保护方式
        ASN1ObjectIdentifier protectionAlg;
        try {
            // getProtectionAlg throws for an unknown algorithm name, and that exception is turned
            // into a failure result here. The same chosen OID is used for the CertRequest and for
            // the PKIMessage protection.
            protectionAlg = getProtectionAlg(normalSignAlgOid);
        } catch (Exception e) {
            return Result.failure(ErrorEnum.PROTECTION_ALG_IS_NOT_SUPPORT);
        }

        /*************2.向RA获取随机数  *********************************/
        logger.debug("签发/更新/恢复申请 ======== 1.向RA获取随机数");
        byte[] recipNonce;
        // The RA nonce must be fetched first, because it goes into the request header and is
        // cached for the later confirm or error message.
        String genRandomUrl = "/v1/normal/ra/random";
        // Query parameters for the GET; transId tells the RA which transaction the nonce belongs
        // to.
        Map<String, String> paramMap = new ConcurrentHashMap<>(); //parameters
        paramMap.put("transId",transId);
        try {
            // The request body is null; only the query map is sent. Base URL, signing name, HTTPS
            // and HSM switches come from the shared SDK config.
            CloseableHttpResponse httpCmpResponse = ApacheClientHttpUtils.sendApacheClientRequest(null, paramMap, null,
                    SDKService.config.getRaBaseUrl() + genRandomUrl, "application/pkixcmp",
                    SDKService.config.getSignName(), SDKService.config.isHttps(),
                    "get", SDKService.config.isUseHsm(), clientKeyStoreConfig);
            // 向RA发起https请求，封装到RAClientResult中 解析到result中
            RAClientResult resultFromClientResponse = null;
            try {
                resultFromClientResponse = AdaptClientResult.getClientResponse(httpCmpResponse);
                if (!resultFromClientResponse.isSuccess()) {
                    // The client error code and text are copied into a new ErrorMsg, so the caller
                    // sees the RA's own reason and not a generic SDK code.
                    sdkResult.setErrorMsg(new ErrorMsg(resultFromClientResponse.getErrorMsg().getErrorCode(), resultFromClientResponse.getErrorMsg().getErrorMsg()));
                    return sdkResult;
                }
            }catch (IOException e) {
                logger.error("请求返回数据解析异常", e);
                sdkResult.setErrorMsg(new ErrorMsg(ClientErrorEnum.RESOLVE_CLIENT_RESULT_EXCEPTION.code, ClientErrorEnum.RESOLVE_CLIENT_RESULT_EXCEPTION.desc));
                return sdkResult;
            }
            // The nonce is the raw byte[] carried in the result's info; the null case is handled
            // just after the outer catch.
            recipNonce = (byte[]) resultFromClientResponse.getInfo();

        } catch (Exception e) {
            // Any other failure in sending or reading, including a failed cast of info, is
            // reported as one nonce-fetch error.
            logger.error("===============  获取CMP请求随机数异常", e.getMessage());
            return Result.failure(ErrorEnum.GET_CMP_RANDOM_IS_EXCEPTION);
        }
        if (recipNonce == null) {
            logger.error("============== RA返回数据为空");
            return Result.failure(ErrorEnum.RA_OPEN_API_RETURN_INFO_IS_EMPTY);
        }

        /*************3.封装生成CertRequest对象 *********************************/
        logger.debug("签发/更新/恢复申请 ======== 2.1封装CertRequest结构体");
        CertRequest certRequest;
        byte[] signPublicKey =null;
        try {
            // Without a signing P10, signPublicKey stays null and is passed to genCertRequest as
            // null.
            if(userCertReq.getSignP10Str() != null){
                //校验P10格式
                boolean verifyP10 = SdkP10Utils.verifyP10Info(userCertReq.getSignP10Str());
                if(!verifyP10){
                    logger.error("非正确格式的P10");
                    // A P10 that fails the format check ends the call before any cache entry is
                    // written.
                    return Result.failure(ErrorEnum.P10_GET_PUBLIC_ERROR);
                }
                logger.info("正确格式的P10");

                //p10 获取公钥信息
                PublicKey publicKey = SdkP10Utils.p10ToPublicKey(userCertReq.getSignP10Str());
                // The DER-encoded public key is what genCertRequest receives.
                signPublicKey = publicKey.getEncoded();
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException from the P10 utilities is mapped to a result here;
            // other exceptions leave this method.
            return Result.failure(ErrorEnum.P10_PUBLIC_KEY_NOT_SAME);
        }

        // Exactly one request is sent per message, the signing-key request of cert type SIGN_2.
        CertRequest[] certRequests = new CertRequest[1];
        long certReqId;
        synchronized (LOCK_CERT_REQ_ID) {
            // nextLong(0, 9999999) returns 0 to 9999998, so the added offset lies in 90000000 to
            // 99999998. With nanoTime 1000 and a draw of 5, the id is 1000 + 5 + 90000000 =
            // 90001005. The id is cached and later reused by the confirm message.
            certReqId = System.nanoTime() + (ThreadLocalRandom.current().nextLong(0, 9999999) + 90000000);
        }
        try {
            // The same certReqId is reused by sendConfirmMessage through the cached BaseCMPInfo,
            // so both messages refer to one request.
            certRequest = PKIMessageHelper.genCertRequest(signPublicKey, protectionAlg, certReqId, SdkConstants.CERT_TYPE_SIGN_2);
            certRequests[0] = certRequest;
        } catch (Exception e) {
            logger.error(" ===============  封装【签名】certRequest异常:", e);
            return Result.failure(ErrorEnum.MAKE_CERT_REQUEST_EXCEPTION);
        }

        /*************4.封装CertReqMessages结构体 **************************/
        logger.debug("签发申请 ======== 3.封装CertReqMessages结构体");

        CertReqMessages certReqMessages;
        try {
            certReqMessages = PKIMessageHelper.genCertReqMessages(certRequests);
        } catch (Exception e) {
            logger.error(" ============== 封装certRequestMessage异常:", e);
            return Result.failure(ErrorEnum.MAKE_CERT_REQUEST_MESSAGE_EXCEPTION);
        }

        /*************5.生成CMPNormal具有语义作用的16字节随机数 *********************************/
        logger.debug("签发/更新/恢复申请 ======== 4.normal产生十六字节随机数");
        // Sixteen fresh random bytes serve as this side's sender nonce. They are later used to
        // check the RA's reply, and the confirm or error message sends them again.
        byte[] normalSenderNonce = new byte[16];
        try {
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(normalSenderNonce);
        } catch (Exception e) {
            logger.error(" ============== 生成normalSenderNonce随机数异常:", e);
            return Result.failure(ErrorEnum.GET_RANDOM_BY_SECURERANDOM_EXCEPTION);
        }
        //存储本地缓存 数据封装
        Map<String, Object> headerMap = SdkCommonVariable.getHeaderMap();
        // Written before the request is built or sent, so a failure in any later step still leaves
        // this entry in place. A second call with the same transId replaces the earlier entry.
        headerMap.put(transId, new BaseCMPInfo(normalSenderNonce, recipNonce, transId, certReqId, 0));
        if (logger.isDebugEnabled()) {
            logger.debug("RASDK put baseCMPInfo:[{}]", JsonUtils.object2Json(headerMap));
        }

        //申请编号 -> 申请事务Id
        Map<String, String> normalMap = SdkCommonVariable.getApplyMap();
        // Maps applyNo to transId so that confirm and error calls, which receive only applyNo, can
        // find the cached header data. A repeated applyNo now points to the newest transId.
        normalMap.put(applyNo, transId);

        /*************6. 封装PkiMessage*********************************/
        logger.debug("签发/更新/恢复申请 ======== 5.封装PKIMessage结构体");

        /****************封装FreeText中附加信息**********************/
        FreeText freeText = new FreeText();
        // FreeText carries the SDK's own fields next to the CMP body; it is serialized to JSON and
        // passed to genPKIMessage as the free text.
        freeText.setApplyNo(applyNo);

        DoubleCode doubleCode = new DoubleCode();
        doubleCode.setAuthCode(userCertReq.getAuthCode());
        doubleCode.setRefCode(userCertReq.getRefCode());

        // The config's user cert serial is lower-cased before sending; the confirm message does
        // the same.
        freeText.setSignSn(SDKService.config.getUserCertSn().toLowerCase());
        freeText.setDoubleCode(doubleCode);
        // keyFormat is sent to the RA here and is also used locally to decode the reply.
        freeText.setKeyFormat(keyFormat);

        //封装PKIMessage
        PKIMessage pkiMessage;
        try {
            int tagNo;
            // Maps applyType to the CMP body tag. Any other value, including revocation, throws.
            // The catch below reports it as MAKE_PKI_MESSAGE_EXCEPTION, after the RA nonce has
            // been fetched and the cache entries written.
            if(applyType == SdkConstants.CERT_APPLY_TYPE_ISSUE_1){
                tagNo = PKIBody.TYPE_CERT_REQ;
            }else if(applyType == SdkConstants.CERT_APPLY_TYPE_UPDATE_2){
                tagNo = PKIBody.TYPE_KEY_UPDATE_REQ;
            }else if(applyType == SdkConstants.CERT_APPLY_TYPE_RECOVERY_4){
                tagNo = PKIBody.TYPE_KEY_RECOVERY_REQ;
            }else{
                logger.error("[RaCmpApi#sendCertReqMessage] 不支持的申请类型{}", applyType);
                throw new RuntimeException("不支持的申请类型");
            }
            // The message is signed with the config's private key, and the system certificate is
            // passed along with it. Both nonces, transId and the chosen protection OID go into the
            // header.
            pkiMessage = PKIMessageHelper.genPKIMessage(SDKService.config.getPrivateKey(), normalName,
                    tagNo, recipNonce, normalSenderNonce, transId, certReqMessages,
                    protectionAlg, JSON.toJSONString(freeText), SDKService.config.getSystemCert());
        } catch (Exception e) {
            logger.error(" =============== 封装PKIMessage异常", e);
            return Result.failure(ErrorEnum.MAKE_PKI_MESSAGE_EXCEPTION);
        }

        /*************7.发送Http请求 *********************************/
        logger.debug("签发/更新/恢复申请 ======== 6.发送证书申请 请求");
        byte[] pkiInfo;
        String genCmpNormalPkiUrl = "/v1/normal/cmp";
        try {
            // The DER encoding of the PKIMessage is the POST body, sent to the same CMP endpoint
            // used later by the confirm message.
            CloseableHttpResponse postResponse = ApacheClientHttpUtils.sendApacheClientRequest(pkiMessage.getEncoded(),
                    null, null, SDKService.config.getRaBaseUrl()+genCmpNormalPkiUrl, "application/pkixcmp", SDKService.config.getSignName(),
                    SDKService.config.isHttps(), "post", SDKService.config.isUseHsm(),
                    clientKeyStoreConfig);

            // 向RA发起https请求，封装到RAClientResult中 解析到result中
            RAClientResult resultFromClientResponse = AdaptClientResult.getClientResponse(postResponse);
            Result postResult = new Result();
            // Spring's BeanUtils copies the properties whose names and types match, so success,
            // error and info reach postResult only through matching properties.
            BeanUtils.copyProperties(resultFromClientResponse, postResult);
            if(!postResult.isSuccess()){
                sdkResult.setErrorMsg(postResult.getErrorMsg());
                return sdkResult;
            }
            // The reply body is the RA's encoded PKIMessage as raw bytes.
            pkiInfo = (byte[]) postResult.getInfo();

        } catch (Exception e) {
            logger.error(" ============= 发送证书申请Http请求异常", e);
            return Result.failure(ErrorEnum.SEND_HTTP_MESSAGE_EXCEPTION);
        }

        /**********************处理返回******************************/
        if (pkiInfo == null) {
            logger.error("============== 接收RA返回的数据内容为空");
            return Result.failure(ErrorEnum.RA_OPEN_API_RETURN_INFO_IS_EMPTY);
        }

        logger.debug("签发/更新/恢复申请 ======== 7.检查RA返回消息");
        // The reply is checked against this transId and the sender nonce created above before its
        // body is parsed, so a reply that belongs to another exchange is rejected here.
        Result checkCmpHeaderAndSign = PKIMessageHelper.checkCmpHeaderAndSign(pkiInfo, transId, normalSenderNonce);
        if (!checkCmpHeaderAndSign.isSuccess()) {
            logger.error("签发/更新/恢复申请 ======== 7.1 解析RA返回的头和签名错误");
            sdkResult.setErrorMsg(checkCmpHeaderAndSign.getErrorMsg());
            return sdkResult;
        }

        logger.debug("签发/更新/恢复申请 ======== 8.获取RA返回的证书信息");

        // keyFormat tells the parser how to return the certificate data the RA sent back.
        Result resolveVarietyRepMessageResult = PKIMessageHelper.resolveVarietyRepMessage(pkiInfo, transId, keyFormat);
        if (!resolveVarietyRepMessageResult.isSuccess()) {
            logger.error("签发/更新/恢复申请 ======== 8.1 获取RA返回的证书信息错误");
            sdkResult.setErrorMsg(resolveVarietyRepMessageResult.getErrorMsg());
            return sdkResult;
        }

        logger.debug("签发/更新/恢复申请 ======== 【结束】申请事务Id为：{} ", transId);
        // The cache entries are kept on success; a later sendConfirmMessage or sendErrorMessage
        // with the same applyNo needs them and removes them.
        return Result.success(resolveVarietyRepMessageResult.getInfo());

    }

    /**
     * 发送确认消息的方法
     * @param normalSignAlgOid
     * @param normalName
     * @param applyNo
     * @return
     */
    public Result sendConfirmMessage(String normalSignAlgOid, String normalName, String applyNo, ClientKeyStoreConfig clientKeyStoreConfig) {

        logger.debug("发送证书 签发和更新的 确认消息 ======== 【开始】申请编号为：{} ",  applyNo);
        // Only error paths fill sdkResult; on success it receives the RA's info near the end.
        Result sdkResult = new Result();

        /*************1.参与校验 *********************************/
        logger.debug("确认消息 ======== 0.参与校验");
        // 校验参数
        if (StringUtils.isAnyBlank(normalSignAlgOid,normalName,applyNo)) {
            logger.debug("=============== 参数中normalSignAlgOid,applyNo,normalName存在空值");
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }

        ASN1ObjectIdentifier protectionAlg;
        try {
            // The algorithm name should match the one used for the request, because it sets the
            // protection of this message.
            protectionAlg = getProtectionAlg(normalSignAlgOid);
        } catch (Exception e) {
            return Result.failure(ErrorEnum.PROTECTION_ALG_IS_NOT_SUPPORT);
        }

        /*************2.获取本地缓存的数据 *********************************/
        Map<String, String> normalMap = SdkCommonVariable.getApplyMap();
        logger.debug("=============== sendCertReqMessage.normalMap: ", SdkJsonUtils.object2Json(normalMap));
        Map<String, Object> headerMap = SdkCommonVariable.getHeaderMap();
        // Either map missing means no request state exists, so nothing can be confirmed.
        if (headerMap == null || normalMap == null) {
            logger.error(" ================== 本地缓存CMP数据为空");
            return Result.failure(ErrorEnum.LOCAL_CMP_CACHE_IS_EMPTY);
        }

        /**************3. 从本次缓存中获取 接收者的随机数、tranId 内容 **************/
        if (logger.isDebugEnabled()) {
            logger.debug("RASDK get baseCMPInfo:[{}]", JsonUtils.object2Json(headerMap));
        }
        byte[] recipNonce, normalSenderNonce;
        String transId;
        BaseCMPInfo baseCMPInfo;
        long certReqId;
        try {
            // applyNo is the only key the caller has; it leads to transId, and transId leads to
            // the BaseCMPInfo stored by sendCertReqMessage.
            transId = normalMap.get(applyNo);
            if (logger.isDebugEnabled()) {
                logger.debug("发送证书 签发和更新的 确认消息 ======== 事务Id为：{} ", transId);
            }

            baseCMPInfo = (BaseCMPInfo) headerMap.get(transId);
            if (logger.isDebugEnabled()) {
                logger.debug(" =================== sendCertConfirmContent.baseCMPInfo>> transId: " + transId + ">>" + JSONObject.toJSONString(baseCMPInfo));
            }
            // No entry means no request was recorded for this applyNo, or it was already confirmed
            // or rejected and removed.
            if (baseCMPInfo == null) {
                logger.error(" ================== 未找到RA发送的该transId:{}", transId);
                return Result.failure(ErrorEnum.CANNOT_GET_TRANS_ID_FORM_LOCAL_CACHE);
            }
        } catch (Exception e) {
            return Result.failure(ErrorEnum.LOCAL_CMP_CACHE_IS_EMPTY);
        }

        // The original nonces are sent again unchanged, not regenerated, so the RA can link this
        // confirmation to the request it answered.
        recipNonce = baseCMPInfo.getRecipientNonce();
        normalSenderNonce = baseCMPInfo.getSenderNonce();
        certReqId = baseCMPInfo.getRequestId();

        /*************4. 封装CertConfirmContent结构体 *********************************/
        logger.debug("确认消息 ======== 1.封装CertConfirmContent结构体");
        //封装FreeText
        FreeText freeText = new FreeText();
        freeText.setApplyNo(applyNo);
        // Unlike the request's FreeText, this one carries no DoubleCode or keyFormat.
        freeText.setSignSn(SDKService.config.getUserCertSn().toLowerCase());

        CertConfirmContent certConfirmContent = null;
        try {
            // Built from the cached certReqId, so the confirmation names the request id sent
            // earlier.
            certConfirmContent = PKIMessageHelper.genCertConfirmContent(transId, certReqId);
        } catch (Exception e) {
            logger.error("封装CertConfirmContent异常", e);
            return Result.failure(ErrorEnum.MAKE_CERT_CONFIRM_CONTENT_EXCEPTION);
        }

        /*************5. 封装 确认PKIMessage的结构体 *********************************/
        logger.debug("确认消息 ======== 2.封装PkiMessage结构体");

        PKIMessage certConfirmPKIMessage = null;
        try {
            // Same signing key, system certificate and protection OID as the request, with body
            // type TYPE_CERT_CONFIRM.
            certConfirmPKIMessage = PKIMessageHelper.genPKIMessage(SDKService.config.getPrivateKey(),
                    normalName, PKIBody.TYPE_CERT_CONFIRM, recipNonce,
                    normalSenderNonce, transId, certConfirmContent,
                    protectionAlg, JSON.toJSONString(freeText), SDKService.config.getSystemCert());
        } catch (Exception e) {
            logger.error("封装PKIMessage异常", e);
            return Result.failure(ErrorEnum.MAKE_PKI_MESSAGE_EXCEPTION);
        }

        /*************6.发送Http请求 *********************************/
        logger.debug("确认消息 ======== 3.发送证书证书确认消息");
        String url = "/v1/normal/cmp";
        RAClientResult resultFromClientResponse = null;
        try {
            CloseableHttpResponse httpCmpResponse = ApacheClientHttpUtils.sendApacheClientRequest(certConfirmPKIMessage.getEncoded(),
                    null, null, SDKService.config.getRaBaseUrl()+url,
                    "application/pkixcmp", SDKService.config.getSignName(),
                    SDKService.config.isHttps(), "post",
                    SDKService.config.isUseHsm(), clientKeyStoreConfig);
            // 向RA发起https请求，封装到RAClientResult中 解析到result中
            try {
                resultFromClientResponse = AdaptClientResult.getClientResponse(httpCmpResponse);
                // An RA-side failure returns before the cache is cleared, so the same applyNo can
                // be confirmed or rejected again.
                if (!resultFromClientResponse.isSuccess()) {
                    sdkResult.setErrorMsg(new ErrorMsg(resultFromClientResponse.getErrorMsg().getErrorCode(), resultFromClientResponse.getErrorMsg().getErrorMsg()));
                    return sdkResult;
                }
            }catch (IOException e) {
                logger.error("请求返回数据解析异常", e);
                sdkResult.setErrorMsg(new ErrorMsg(ClientErrorEnum.RESOLVE_CLIENT_RESULT_EXCEPTION.code, ClientErrorEnum.RESOLVE_CLIENT_RESULT_EXCEPTION.desc));
                return sdkResult;
            }
        } catch (Exception e) {
            logger.error(" ============= 发送确认消息Http请求异常", e);
            return Result.failure(ErrorEnum.SEND_HTTP_MESSAGE_EXCEPTION);
        }
        // The RA's reply info is passed to the caller unchanged; no header or signature check is
        // made on it.
        sdkResult.setInfo(resultFromClientResponse.getInfo());
        logger.debug("sendConfirmMessage.sendCmpHttpPost.result>>>>:{}",SdkJsonUtils.object2Json(sdkResult));

        /*************7. 证书确认成功之后 清除缓存 *********************************/
        headerMap.remove(transId);
        normalMap.remove(applyNo);
        logger.debug("发送证书 签发和更新的 确认消息 ========  【结束】申请事务Id为：{}", transId);

        return sdkResult;
    }


    /**
     * 发送一个错误消息
     *
     * @param applyNo         本次错误消息代表的申请编号
     * @param normalSignAlgOid
     * @param normalName
     * @param errMsg          错误消息内容
     * @param errorCode       错误code
     * @return
     */
    public Result sendErrorMessage(String applyNo, String normalSignAlgOid, String normalName, String errMsg, int errorCode, ClientKeyStoreConfig clientKeyStoreConfig) {
        logger.debug("发送错误消息 ======== 【开始】申请编号为：{} ", applyNo);
        Result sdkResult = new Result();

        /*************1.参与校验 *********************************/
        logger.debug("错误消息 ======== 0.参与校验");
        // 校验参数
        if (StringUtils.isAnyBlank(applyNo, normalSignAlgOid, normalName)) {
            // Same rule as the other entry points: null, empty or whitespace-only values fail
            // before any cache access.
            logger.debug("=============== applyNo,normalSignAlgOid,normalName存在空值");

            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }

        // 确定PKIMessage保护方式
        ASN1ObjectIdentifier protectionAlg;
        try {
            // An unsupported algorithm name is reported as a failure result, not thrown.
            protectionAlg = getProtectionAlg(normalSignAlgOid);
        } catch (Exception e) {
            return Result.failure(ErrorEnum.PROTECTION_ALG_IS_NOT_SUPPORT);
        }

        /*************2.获取本地缓存的数据 *********************************/
        Map<String, String> normalMap = SdkCommonVariable.getApplyMap();
        Map<String, Object> headerMap = SdkCommonVariable.getHeaderMap();
        if (logger.isDebugEnabled()) {
            logger.debug("RASDK get baseCMPInfo:[{}]", JsonUtils.object2Json(headerMap));
        }
        if (headerMap == null || normalMap == null) {
            if (logger.isDebugEnabled()) {
                logger.debug(" ================== 本地缓存CMP数据为空");
            }
            return Result.failure(ErrorEnum.LOCAL_CMP_CACHE_IS_EMPTY);
        }

        /**************3. 从本次缓存中获取 接收者的随机数、tranId 内容 **************/
        String transId = normalMap.get(applyNo);
        if (logger.isDebugEnabled()) {
            logger.debug("发送错误消息 ======== 事务Id为：{} ", transId);
        }

        BaseCMPInfo baseCMPInfo = (BaseCMPInfo) headerMap.get(transId);
        if (logger.isDebugEnabled()) {
            logger.debug(" =================== sendCertConfirmContent.baseCMPInfo>> transId: " + transId + ">>" + JSONObject.toJSONString(baseCMPInfo));
        }

        if (baseCMPInfo == null) {
            if (logger.isDebugEnabled()) {
                logger.debug(" ================== 未找到RA发送的该transId:" + transId);
            }
            return Result.failure(ErrorEnum.CANNOT_GET_TRANS_ID_FORM_LOCAL_CACHE);
        }

        // As with the confirmation, the request's original nonces are reused for the error
        // message.
        byte[] recipNonce = baseCMPInfo.getRecipientNonce();
        byte[] normalSenderNonce = baseCMPInfo.getSenderNonce();

        /*************4.封装错误消息 内容 发送错误信息*********************/
        String url = "/v1/normal/cmp";
        // genErrorPKIMsg gets the full endpoint URL, the trust certificate and the client
        // key-store settings, so it builds, signs and sends the message in one call. Success or
        // failure is read only from the result it returns.
        Result errorResult = PKIMessageHelper.genErrorPKIMsg(normalName, SDKService.config.getPrivateKey(),
                SDKService.config.getTrustCert(), SDKService.config.getSystemCert(), errMsg, errorCode, recipNonce,
                normalSenderNonce, transId, SDKService.config.getRaBaseUrl()+url, protectionAlg, clientKeyStoreConfig);
        // On failure the cache stays, so the caller can retry or send a confirmation instead.
        if(!errorResult.isSuccess()){
            sdkResult.setErrorMsg(errorResult.getErrorMsg());
            return sdkResult;
        }

        /*************5. 错误消息发送成功之后 清除缓存 *********************************/
        headerMap.remove(transId);
        normalMap.remove(applyNo);

        logger.debug("发送证书 错误消息 ========  【结束】申请事务Id为：{}", transId);
        // On success sdkResult is returned as built, with no error message and no info set.
        return sdkResult;

    }

    /********************************* 根据签名算法 确定PKIMessage保护算法 *****************************************/

    /**
     * 获取保护算法
     * @param normalSignAlg
     * @return
     */
    public ASN1ObjectIdentifier getProtectionAlg(String normalSignAlg) {
        ASN1ObjectIdentifier protectionAlg;
        // Each supported algorithm name constant maps to one signature OID: SM2 with SM3, SHA-1 or
        // SHA-256 with RSA, or the NIST signature OID. Names are compared exactly with equals, so
        // case or spacing differences are rejected.
        if (SdkConstants.SIGN_ALG_NAME_SM3_WHIT_SM2.equals(normalSignAlg)) {
            protectionAlg = SM2ObjectIdentifiers.sm2SignWithSm3;
        } else if (SdkConstants.SIGN_ALG_NAME_SHA1_WHIT_RSA.equals(normalSignAlg)) {
            protectionAlg = RsaObjectIdentifiers.sha1WithRSA;
        } else if (SdkConstants.SIGN_ALG_NAME_SHA256_WHIT_RSA.equals(normalSignAlg)) {
            protectionAlg = RsaObjectIdentifiers.sha256WithRSA;
        } else if (SdkConstants.SIGN_ALG_NAME_NISTP256.equals(normalSignAlg)) {
            protectionAlg = NISTObjectIdentifiers.nistSignAlgorithm;
        } else {
            logger.debug("===============  pkiMessage保护算法不支持：{}", normalSignAlg);
            // Every public entry point catches this exception and returns
            // PROTECTION_ALG_IS_NOT_SUPPORT. A direct caller of this public method receives the
            // exception itself.
            throw new RuntimeException("不支持的请求方法");
        }
        return protectionAlg;
    }
}
