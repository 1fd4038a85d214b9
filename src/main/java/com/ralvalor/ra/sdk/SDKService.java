/*
 * Signs and sends requests to a remote RA open API over HTTP(S), and hands certificate generation,
 * confirmation and error reporting to RaCmpApi. A constructor fills the static Config from key
 * files. init then derives the base URL, signing certificate data, trust chain and private key,
 * and stores a shared instance. Each REST method builds a path, signs the path plus any JSON body
 * in buildData, and sends it. It then turns the returned bytes into a bean, or sets the info to
 * null on failure. All instances read and write the one static config, so constructing a new
 * instance reconfigures every existing one.
 */
package com.ralvalor.ra.sdk;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.apache.client.core.ClientErrorEnum;
import com.ralvalor.pki.apache.client.core.ClientKeyStoreConfig;
import com.ralvalor.pki.apache.client.result.AdaptClientResult;
import com.ralvalor.pki.apache.client.result.RAClientResult;
import com.ralvalor.pki.apache.client.utils.ApacheClientHttpUtils;
import com.ralvalor.ra.bean.ApplyRep;
import com.ralvalor.ra.bean.BaseCertApply;
import com.ralvalor.ra.bean.CertApplyInfo;
import com.ralvalor.ra.bean.CertBaseInfo;
import com.ralvalor.ra.bean.CheckApply;
import com.ralvalor.ra.bean.Config;
import com.ralvalor.ra.bean.DoubleCode;
import com.ralvalor.ra.bean.EditCertApplyInfo;
import com.ralvalor.ra.bean.ErrorMsg;
import com.ralvalor.ra.bean.FreezeApply;
import com.ralvalor.ra.bean.IssueApply;
import com.ralvalor.ra.bean.KeyStoreConfig;
import com.ralvalor.ra.bean.RecoveryApply;
import com.ralvalor.ra.bean.Result;
import com.ralvalor.ra.bean.RevokeApply;
import com.ralvalor.ra.bean.TemplateInfo;
import com.ralvalor.ra.bean.UpdateApply;
import com.ralvalor.ra.bean.UserCertInfo;
import com.ralvalor.ra.bean.UserCertReq;
import com.ralvalor.ra.bean.UserCertStr;
import com.ralvalor.ra.bean.UserInfo;
import com.ralvalor.ra.constant.SdkConstants;
import com.ralvalor.ra.ennum.ReqMethodEnum;
import com.ralvalor.ra.ennum.SignatureAlgorithmEnum;
import com.ralvalor.ra.error.ErrorEnum;
import com.ralvalor.ra.utils.CertUtils;
import com.ralvalor.ra.utils.FileUtils;
import com.ralvalor.ra.utils.KeyStoreUtils;
import com.ralvalor.ra.utils.SdkJsonUtils;
import com.ralvalor.ra.utils.SignUtils;
import com.ralvalor.ra.utils.SignedDataUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * Holds no per-instance state besides the logger. Every request method reads the static config, so
 * instances differ only in which constructor last wrote it.
 */
public class SDKService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Monitor used while building transaction IDs in generateUserCert. Being a static field, it is
     * one object shared by every instance.
     */
    private static final Object LOCK_TRANS_ID = "transId";
    /**
     * Set only inside init, to a new instance wrapping the freshly filled config. It stays null
     * until an init run finishes without an exception.
     */
    private static SDKService sdkService;
    /**
     * Public and static: every constructor writes it and every request method reads it. It
     * therefore holds the settings of the most recent construction for all instances.
     */
    public static Config config;

    /**
     * Returns the instance stored by init, or null when no init has completed yet. That instance
     * works on the same static config as every other.
     */
    public static SDKService getInstance() {
        return sdkService;
    }

    /**
     * Only replaces the static config and does not run init. The config must therefore already
     * carry the base URL, keys and certificates that the request methods read. init uses this form
     * to store its shared instance.
     */
    public SDKService(Config config) {
        this.config = config;
    }

    /**
     * Fills the static config from the parameters and runs init. init only logs its own failures.
     * An exception from the probe signature or the JSON serialization below is wrapped in a
     * RuntimeException, which stops construction.
     */
    public SDKService(String serverIp, String serverPort, String prikeyPath, String prikeyPwd, String trustCertPath, String systemFlag) {
        try {
            config = new Config();
            config.setServerIp(serverIp);
            config.setServerPort(serverPort);
            config.setPrikeyPath(prikeyPath);
            config.setPriKeyPwd(prikeyPwd);
            config.setTrustCertPath(trustCertPath);
            config.setSystemFlag(systemFlag);
            init();
            //测试加签
            SignUtils.sign(config.getSignName(), config.getPrivateKey(), "init");
            JSON.toJSONString(new UserInfo());
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            throw new RuntimeException("初始化SDK失败", e);
        }
    }

    public SDKService(String serverIp, String serverPort, boolean isHttps, String prikeyPath, String prikeyPwd, String trustCertPath, String systemFlag) {
        try {
            // The nested instance does the real setup through the static config, and this object
            // keeps only its logger. The HTTPS flag is then set on that shared config.
            new SDKService(serverIp, serverPort, prikeyPath, prikeyPwd, trustCertPath, systemFlag);
            config.setHttps(isHttps);
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            throw new RuntimeException("初始化SDK失败", e);
        }
    }

    /**
     * @Desrpition 双向认证
     *
     * @param serverIp
     * @param serverPort
     * @param isHttps
     * @param systemFlag
     * @param keyStoreConfig
     */
    public SDKService(String serverIp, String serverPort, boolean isHttps, String systemFlag, KeyStoreConfig keyStoreConfig){
        try {
            // The client key store doubles as the signing key file. The null trust path makes init
            // skip the P7B chain; the trust certificates are instead read from the trust key store
            // below.
            new SDKService(serverIp, serverPort, keyStoreConfig.getClientKeyStorePath(), keyStoreConfig.getClientKeyStorePwd(), null, systemFlag);
            config.setHttps(isHttps);
            config.setKeyStoreConfig(keyStoreConfig);

            // Loaded after the nested construction, so init cannot overwrite this trust array.
            X509Certificate[] trustCerts = KeyStoreUtils.getTrustCertFromP12(keyStoreConfig.getTrustKeyStorePwd(),
                    keyStoreConfig.getTrustKeyStorePath());
            config.setTrustCert(trustCerts);
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            throw new RuntimeException("初始化SDK失败", e);
        }
    }

    /**
     * @Desrpition 双向认证
     *
     * @param serverIp
     * @param serverPort
     * @param isHttps
     * @param prikeyPath
     * @param prikeyPwd
     * @param trustCertPath
     * @param systemFlag
     * @param keyStoreConfig
     */
    public SDKService(String serverIp, String serverPort, boolean isHttps, String prikeyPath, String prikeyPwd, String trustCertPath, String systemFlag, KeyStoreConfig keyStoreConfig){
        try {
            // Same setup as the six-argument constructor. The key store config set afterwards is
            // copied into a client key store config on every request.
            new SDKService(serverIp, serverPort, prikeyPath, prikeyPwd, trustCertPath, systemFlag);
            config.setHttps(isHttps);
            config.setKeyStoreConfig(keyStoreConfig);
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            throw new RuntimeException("初始化SDK失败", e);
        }
    }

    public SDKService(String serverIp, String serverPort, boolean isHttps, String prikeyPath, String prikeyPwd, String trustCertPath, String systemFlag, KeyStoreConfig keyStoreConfig, boolean isUseHsm){
        // Not wrapped in try/catch, because failures from the nested constructor already arrive as
        // RuntimeException.
        new SDKService(serverIp, serverPort, isHttps, prikeyPath, prikeyPwd, trustCertPath, systemFlag, keyStoreConfig);
        config.setUseHsm(isUseHsm);
    }

    /**
     * Derives everything the request methods need from the paths in config. The order is: base
     * URL, signing certificate data, optional trust chain, private key, then the shared instance.
     * Any exception stops the sequence at that step and is only logged, leaving later fields
     * unset.
     */
    private void init() {
        try {
            // Example: server host and port 8443 give host:8443/ra-openapi. buildData appends the
            // encoded request path to this base.
            String baseUrl = config.getServerIp() + ":" + config.getServerPort() + "/ra-openapi";
            config.setRaBaseUrl(baseUrl);
            // The certificate comes from the same P12 file and password as the private key loaded
            // below. The serial and algorithm sent in request headers therefore describe the
            // signing key.
            X509Certificate cert = (X509Certificate) KeyStoreUtils.getPublicKeyFromP12(null, config.getPrikeyPath(), config.getPriKeyPwd());
            config.setSystemCert(cert);
            // Hexadecimal form without leading zeros, so serial 255 becomes "ff". buildData sends
            // it as the signSn header.
            config.setUserCertSn(cert.getSerialNumber().toString(16));
            config.setCertSignAlgOid(cert.getSigAlgOID());
            // When the provider gives no name for the signature algorithm, the name is looked up
            // from its OID. The result is the algorithm used to sign every request.
            if (null == cert.getSigAlgName()) {
                config.setSignName(SignatureAlgorithmEnum.getName(config.getCertSignAlgOid()));
            } else {
                config.setSignName(cert.getSigAlgName());
            }

            // Optional: with no trust path, no chain is loaded here and any trust certificates
            // already in config stay as they are.
            if (null != config.getTrustCertPath()) {
                List<X509Certificate> certs = null;
                // First treats the file as Base64 text of a PKCS#7 chain. Any failure in reading,
                // decoding or parsing falls back to reading the same file as raw binary.
                try {
                    String trustCertP7b = FileUtils.read(config.getTrustCertPath());
                    byte[] base64Bytes = Base64.decode(trustCertP7b);
                    certs = SignedDataUtils.resolveCertChain(base64Bytes);
                } catch (Exception e) {
                    byte[] trustCertP7b = FileUtils.readByBinary(config.getTrustCertPath());
                    certs = SignedDataUtils.resolveCertChain(trustCertP7b);
                }

                //将验证证书保存
                X509Certificate[] caCerts = new X509Certificate[certs.size()];
                for (int i = 0; i < certs.size(); i++) {
                    caCerts[i] = certs.get(i);
                }
                config.setTrustCert(caCerts);
            }
            // The password must be non-null here. A null password throws on toCharArray, is only
            // logged, and leaves privateKey and the shared instance unset.
            PrivateKey privateKey = SignUtils.getPrivateKeyFromP12(config.getPrikeyPath(), config.getPriKeyPwd().toCharArray());
            config.setPrivateKey(privateKey);
            sdkService = new SDKService(config);
        } catch (Exception e) {
            logger.error("初始化SDKService异常", e);
        }
    }

    /**
     * @Desrpition 用户注册
     */
    public Result registUser(Integer userType, UserInfo userInfo) {
        try {
            String reqUrl = "/v1/ra-openapi/user/" + userType;
            String source = reqUrl + JSON.toJSONString(userInfo);
            Result result = buildData(reqUrl, source, ReqMethodEnum.POST.name, JSON.toJSONString(userInfo));
            result.setInfo(null);
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 根据用户证件类型、证件号获取用户信息
     */
    public Result getUserInfo(Integer userType, Integer identType, String identNumber) {
        try {
            String reqUrl = "/v1/ra-openapi/user/" + userType + "/" + identType + "/" + identNumber;
            return getUser(reqUrl);
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 根据用户SN获取用户信息
     */
    public Result getUserInfo(String sn) {
        try {
            String reqUrl = "/v1/ra-openapi/user/" + sn;
            return getUser(reqUrl);
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * GET requests sign only the path. The reply bytes are decoded with the platform default
     * charset and parsed as a UserInfo. A failed call or a missing body leaves info null.
     */
    private Result getUser(String reqUrl) throws Exception {
        String source = reqUrl;
        Result result = buildData(reqUrl, source, ReqMethodEnum.GET.name, null);
        if (result.isSuccess() && null != result.getInfo()) {
            UserInfo userInfo = JSON.parseObject(new String((byte[]) result.getInfo()), UserInfo.class);
            result.setInfo(userInfo);
        } else {
            result.setInfo(null);
        }
        return result;
    }

    /**
     * @Desrpition 更新用户信息
     */
    public Result updateUserInfo(Integer userType, Integer identType, String identNumber, UserInfo userInfo) {
        try {
            String reqUrl = "/v1/ra-openapi/user/" + userType + "/" + identType + "/" + identNumber;
            String source = reqUrl + JSON.toJSONString(userInfo);
            Result result = buildData(reqUrl, source, ReqMethodEnum.PUT.name, JSON.toJSONString(userInfo));
            result.setInfo(null);
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 更新用户状态
     */
    public Result updateUserStatus(Integer userType, Integer identType, String identNumber, Integer userStatus) {
        try {
            String reqUrl = "/v1/ra-openapi/user/" + userType + "/" + identType + "/" + identNumber + "/" + userStatus;
            String source = reqUrl;
            Result result = buildData(reqUrl, source, ReqMethodEnum.PUT.name, null);
            result.setInfo(null);
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition RA系统获取baseDn
     */
    public Result getRASystemBaseDn() {
        try {
            String reqUrl = "/v1/ra-openapi/apply/baseDn";
            String source = reqUrl;
            Result result = buildData(reqUrl, source, ReqMethodEnum.GET.name, null);
            if (result.isSuccess() && null != result.getInfo()) {
                result.setInfo(new String((byte[]) result.getInfo()));
            } else {
                result.setInfo(null);
            }
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 获取证书模板信息
     */
    public Result getTemplateInfoList(String systemFlag) {
        try {
            String reqUrl = "/v1/ra-openapi/apply/template/" + systemFlag;
            String source = reqUrl;
            Result result = buildData(reqUrl, source, ReqMethodEnum.GET.name, null);
            if (result.isSuccess() && null != result.getInfo()) {
                // A missing reply body yields null info rather than an empty list.
                List<TemplateInfo> templateInfoList = JSON.parseArray(new String((byte[]) result.getInfo()), TemplateInfo.class);
                result.setInfo(templateInfoList);
            } else {
                result.setInfo(null);
            }
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 开始签发用户证书申请
     */
    public Result startIssueUserCertApply(IssueApply issueApply) {
        try {
            String reqUrl = "/v1/ra-openapi/apply/issue";
            return getApplyResult(JSON.toJSONString(issueApply), reqUrl);
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 开始更新用户证书申请
     */
    public Result startUpdateUserCertApply(UpdateApply updateApply) {
        try {
            String reqUrl = "/v1/ra-openapi/apply/update";
            return getApplyResult(JSON.toJSONString(updateApply), reqUrl);
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 开始撤销用户证书申请
     */
    public Result startRevokeUserCertApply(RevokeApply revokeApply) {
        try {
            String reqUrl = "/v1/ra-openapi/apply/revoke";
            return getApplyResult(JSON.toJSONString(revokeApply), reqUrl);
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 开始恢复用户证书申请
     */
    public Result startRecoveryUserCertApply(RecoveryApply recoveryApply) {
        try {
            String reqUrl = "/v1/ra-openapi/apply/recovery";
            return getApplyResult(JSON.toJSONString(recoveryApply), reqUrl);
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 开始冻结和解冻用户证书申请
     */
    public Result startFreezeOrUnFreezeUserCertApply(FreezeApply freezeApply) {
        try {
            String reqUrl = "/v1/ra-openapi/apply/freeze";
            return getApplyResult(JSON.toJSONString(freezeApply), reqUrl);
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 审核用户证书申请
     */
    public Result checkUserCertApply(Integer applyType, String applyNo, CheckApply checkApply) {
        try {
            String reqUrl = "/v1/ra-openapi/apply/check/" + applyType + "/" + applyNo;
            String source = reqUrl + JSON.toJSONString(checkApply);
            Result result = buildData(reqUrl, source, ReqMethodEnum.PUT.name, JSON.toJSONString(checkApply));
            if (result.isSuccess() && null != result.getInfo()) {
                DoubleCode doubleCode = JSON.parseObject(new String((byte[]) result.getInfo()), DoubleCode.class);
                result.setInfo(doubleCode);
            } else {
                result.setInfo(null);
            }
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Description 申请用户证书，默认密钥格式为 0010_1
     * 
     * @param applyType 申请类型
     * @param applyNo 申请号
     * @param userCertReq 申请信息
     * @return
     */
    public Result generateUserCert(Integer applyType, String applyNo, UserCertReq userCertReq) {
        // Passing null selects the default key format in the four-argument version.
        return generateUserCert(applyType, applyNo, userCertReq, null);
    }
    
    /**
     * @Description 申请用户证书
     * 
     * @param applyType 申请类型
     * @param applyNo 申请号
     * @param userCertReq 申请信息
     * @param keyFormat 密钥格式
     * @return
     */
    public Result generateUserCert(Integer applyType, String applyNo, UserCertReq userCertReq, Integer keyFormat) {
        Result result = new Result();
        // 判断参数合法性
        if (applyType == null || userCertReq == null || StringUtils.isAnyBlank(applyNo, userCertReq.getAuthCode(), userCertReq.getRefCode())) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // Only issue, update and recovery applications are accepted.
        if (applyType != SdkConstants.CERT_APPLY_TYPE_ISSUE_1 && applyType != SdkConstants.CERT_APPLY_TYPE_UPDATE_2
                && applyType != SdkConstants.CERT_APPLY_TYPE_RECOVERY_4) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }

        // Null means the 0010_1 default and is accepted for every allowed apply type, including
        // recovery. An explicit format from the three listed is accepted only for issue or update,
        // so recovery must pass null. For example, recovery with 0016_2 returns
        // APPLY_TYPE_CANNOT_SUPPORT_KEY_FORMAT, and any unlisted value returns
        // ILLEGAL_REQUEST_PARAMETER.
        if (keyFormat == null) {
            keyFormat = SdkConstants.KEY_FORMAT_0010_1;
        } else if (keyFormat.equals(SdkConstants.KEY_FORMAT_0010_1) || keyFormat.equals(SdkConstants.KEY_FORMAT_0016_2) || keyFormat.equals(SdkConstants.KEY_FORMAT_0016_3)) {
            if (applyType != SdkConstants.CERT_APPLY_TYPE_ISSUE_1 && applyType != SdkConstants.CERT_APPLY_TYPE_UPDATE_2) {
                return Result.failure(ErrorEnum.APPLY_TYPE_CANNOT_SUPPORT_KEY_FORMAT);
            }
        } else {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }

        // 获取事务ID
        String transId;
        synchronized(LOCK_TRANS_ID) {
            // Nanosecond clock digits followed by an eight-digit random part. nextLong(0, 9999999)
            // gives 0 to 9999998, and adding 90000000 gives 90000000 to 99999998. For example,
            // nanoTime 123456789 and draw 42 give "12345678990000042".
            transId = String.valueOf(System.nanoTime()) + (ThreadLocalRandom.current().nextLong(0, 9999999) + 90000000);
        }

        RaCmpApi raCmpApi = new RaCmpApi();
        Result sdkResult = null;
        try {
            // Spring copies same-named properties into the client library's config. With no key
            // store configured, null is passed on to RaCmpApi.
            KeyStoreConfig keyStoreConfig = config.getKeyStoreConfig();
            ClientKeyStoreConfig clientKeyStoreConfig = null;
            if(keyStoreConfig != null){
                clientKeyStoreConfig = new ClientKeyStoreConfig();
                BeanUtils.copyProperties(keyStoreConfig, clientKeyStoreConfig);
            }
            sdkResult = raCmpApi.sendCertReqMessage(applyType, transId, config.getSystemFlag(), config.getCertSignAlgOid(),
                    applyNo, userCertReq, keyFormat, clientKeyStoreConfig);
        } catch (Exception e) {
            logger.error("SDK内部异常", e);
            return Result.failure(ErrorEnum.SDK_INNER_EXCEPTION);
        }

        // The message string, including object2Json, is built on every call even when debug
        // logging is off.
        logger.debug("SDKService.generateUserCert.result:" + SdkJsonUtils.object2Json(sdkResult.getInfo()));
        // The empty result is filled in only when the RaCmpApi call failed with a code that
        // getCmpResult does not map to SDK_INNER_EXCEPTION.
        return getCmpResult(result, sdkResult);
    }

    /**
     * <p>证书申请确认</p><br>
     *
     * @param applyNo 申请号
     * @return
     */
    public Result certApplyConfirmMsg(String applyNo) {
        Result result = new Result();
        RaCmpApi raCmpApi = new RaCmpApi();

        // 构建SDK服务请求信息
        KeyStoreConfig keyStoreConfig = config.getKeyStoreConfig();
        ClientKeyStoreConfig clientKeyStoreConfig = null;
        if (keyStoreConfig != null) {
            clientKeyStoreConfig = new ClientKeyStoreConfig();
            BeanUtils.copyProperties(keyStoreConfig, clientKeyStoreConfig);
        }

        // 申请请求信息
        Result sdkResult = null;
        try {
            sdkResult = raCmpApi.sendConfirmMessage(config.getCertSignAlgOid(), config.getSystemFlag(), applyNo, clientKeyStoreConfig);
        } catch (Exception e) {
            return Result.failure(ErrorEnum.SDK_INNER_EXCEPTION);
        }

        return getCmpResult(result, sdkResult);
    }

    /**
     * <p>申请用户证书并且发送确认请求</p><br>
     *
     * @param applyType 申请类型
     * @param applyNo 申请号
     * @param userCertReq 申请信息
     * @param keyFormat 密钥格式
     * @return
     */
    public Result generateUserCertAndConfirm(Integer applyType, String applyNo, UserCertReq userCertReq, Integer keyFormat) {
        Result result = generateUserCert(applyType, applyNo, userCertReq, keyFormat);
        if (result.isSuccess()) {
            Result confirmResult = certApplyConfirmMsg(applyNo);
            if (!confirmResult.isSuccess()) {
                return confirmResult;
            }
        }
        return result;
    }

    /**
     * <p>发送错误信息</p><br>
     *
     * @param applyNo 申请号
     * @param errorMsg 错误信息
     * @return
     */
    public Result certApplyErrorMsg(String applyNo, ErrorMsg errorMsg) {
        Result result = new Result();
        RaCmpApi raCmpApi = new RaCmpApi();

        // 构建SDK服务请求信息
        KeyStoreConfig keyStoreConfig = config.getKeyStoreConfig();
        ClientKeyStoreConfig clientKeyStoreConfig = null;
        if (keyStoreConfig != null) {
            clientKeyStoreConfig = new ClientKeyStoreConfig();
            BeanUtils.copyProperties(keyStoreConfig, clientKeyStoreConfig);
        }

        // 请求处理
        Result sdkResult = null;
        try {
            sdkResult = raCmpApi.sendErrorMessage(applyNo, config.getCertSignAlgOid(), config.getSystemFlag(), errorMsg.getErrorMsg(), errorMsg.getErrorCode(), clientKeyStoreConfig);
        } catch (Exception e) {
            return Result.failure(ErrorEnum.SDK_INNER_EXCEPTION);
        }

        return getCmpResult(result, sdkResult);
    }

    /**
     * @Desrpition 查询用户证书申请最新一条流程实例信息
     */
    public Result getUserCertApplyInfo(Integer applyType, String applyNo) {
        try {
            String reqUrl = "/v1/ra-openapi/apply/" + applyType + "/" + applyNo;
            String source = reqUrl;
            Result result = buildData(reqUrl, source, ReqMethodEnum.GET.name, null);
            if (result.isSuccess() && null != result.getInfo()) {
                CertApplyInfo certApplyInfo = JSON.parseObject(new String((byte[]) result.getInfo()), CertApplyInfo.class);
                result.setInfo(certApplyInfo);
            } else {
                result.setInfo(null);
            }
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 查询用户证书申请最初的信息
     */
    public Result baseCertApplyQuery(String applyNo) {
        try {
            String reqUrl = "/v1/ra-openapi/apply/" + applyNo;
            String source = reqUrl;
            Result result = buildData(reqUrl, source, ReqMethodEnum.GET.name, null);
            if (result.isSuccess() && null != result.getInfo()) {
                BaseCertApply baseCertApply = JSON.parseObject(new String((byte[]) result.getInfo()), BaseCertApply.class);
                result.setInfo(baseCertApply);
            } else {
                result.setInfo(null);
            }
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 证书申请编辑
     */
    public Result editUserCertApplyInfo(Integer applyType, String applyNo, EditCertApplyInfo editCertApplyInfo) {
        try {
            String reqUrl = "/v1/ra-openapi/apply/" + applyType + "/" + applyNo;
            String source = reqUrl + JSON.toJSONString(editCertApplyInfo);
            return buildData(reqUrl, source, ReqMethodEnum.PUT.name, JSON.toJSONString(editCertApplyInfo));
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 查询用户证书列表
     */
    public Result queryUserCertInfoList(Integer userType, Integer identType, String identNumber) {
        try {
            String reqUrl = "/v1/ra-openapi/cert/" + userType + "/" + identType + "/" + identNumber;
            String source = reqUrl;
            Result result = buildData(reqUrl, source, ReqMethodEnum.GET.name, null);
            if (result.isSuccess() && null != result.getInfo()) {
                List<UserCertInfo> userCertInfoList = JSON.parseArray(new String((byte[]) result.getInfo()), UserCertInfo.class);
                result.setInfo(userCertInfoList);
            } else {
                result.setInfo(null);
            }
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 查询用户证书信息
     */
    public Result getUserCertBaseInfo(String certSn) {
        try {
            String reqUrl = "/v1/ra-openapi/cert/" + certSn;
            String source = reqUrl;
            Result result = buildData(reqUrl, source, ReqMethodEnum.GET.name, null);
            if (result.isSuccess() && null != result.getInfo()) {
                CertBaseInfo certBaseInfo = JSON.parseObject(new String((byte[]) result.getInfo()), CertBaseInfo.class);
                result.setInfo(certBaseInfo);
            } else {
                result.setInfo(null);
            }
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 下载用户证书文件
     */
    public Result downloadUserCertFile(String certSn) {
        try {
            String reqUrl = "/v1/ra-openapi/cert/file/" + certSn;
            String source = reqUrl;
            Result result = buildData(reqUrl, source, ReqMethodEnum.GET.name, null);
            if (!result.isSuccess()) {
                result.setInfo(null);
            }
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * @Desrpition 获取用户证书
     */
    public Result getUserCert(String certSn) {
        try {
            String reqUrl = "/v1/ra-openapi/cert/base64/" + certSn;
            String source = reqUrl;
            Result result = buildData(reqUrl, source, ReqMethodEnum.GET.name, null);
            if (result.isSuccess() && null != result.getInfo()) {
                UserCertStr userCertStr = JSON.parseObject(new String((byte[]) result.getInfo()), UserCertStr.class);
                result.setInfo(userCertStr);
            } else {
                result.setInfo(null);
            }
            return result;
        } catch (Exception e) {
            logger.error("读写配置文件失败", e);
            return Result.failure(ErrorEnum.WRITE_OR_READ_CONFIG_FILE_FAIL);
        }
    }

    /**
     * 主机连通性检查
     * 
     * @param host
     * @param port
     * @return
     */
    private boolean isHostConnectivity(String host, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port));
        } catch (Exception e) {
            logger.debug("isHostConnectivity socket connect {}:{} error", host, port, e);
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                logger.debug("isHostConnectivity socket close {}:{} error", host, port, e);
            }
        }
        return true;
    }

    /**
     * Shared transport for every REST call. It encodes the path, signs source with the configured
     * key, sets four signature headers, sends through the Apache client and maps the client's
     * result. Failures while sending or parsing the response come back as a Result carrying
     * RESOLVE_CLIENT_RESULT_EXCEPTION instead of an exception.
     */
    private Result buildData(String reqUrl, String source, String methodName, String reqBody) throws UnsupportedEncodingException {
        // Each segment is encoded separately so the slashes stay separators.
        // "/v1/ra-openapi/user/3" splits into "", "v1", "ra-openapi", "user", "3" and rebuilds as
        // "/v1/ra-openapi/user/3/"; the leading empty segment gives the leading slash. URLEncoder
        // turns a space into "+".
        String[] temp = reqUrl.split("/");
        StringBuilder urlBuilder = new StringBuilder();
        for (String str : temp) {
            urlBuilder.append(URLEncoder.encode(str, "UTF-8")).append("/");
        }
        String url = config.getRaBaseUrl() + urlBuilder.toString();
        //对请求数据加签
        String signData = SignUtils.sign(config.getSignName(), config.getPrivateKey(), source);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("systemFlag", config.getSystemFlag());
        headerMap.put("signAlg", config.getSignName());
        headerMap.put("signValue",signData);
        headerMap.put("signSn", config.getUserCertSn());

        KeyStoreConfig keyStoreConfig = config.getKeyStoreConfig();
        ClientKeyStoreConfig clientKeyStoreConfig = null;
        if (keyStoreConfig != null) {
            clientKeyStoreConfig = new ClientKeyStoreConfig();
            BeanUtils.copyProperties(keyStoreConfig, clientKeyStoreConfig);
        }
        // 如果请求体为空
        if(null == reqBody){
            reqBody = "";
        }
        Result result = new Result();
        try {
            // The substring drops the trailing slash added by the encoding loop. getBytes uses the
            // platform default charset.
            CloseableHttpResponse closeableHttpResponse = ApacheClientHttpUtils.sendApacheClientRequest(reqBody.getBytes(), null, headerMap, url.substring(0, url.length() - 1), "application/json", config.getSignName(), config.isHttps(), methodName, false, clientKeyStoreConfig);
            RAClientResult resultFromClientResponse = AdaptClientResult.getClientResponse(closeableHttpResponse);
            if (!resultFromClientResponse.isSuccess()) {
                // The client's error code and text are copied into this SDK's ErrorMsg. Info is
                // kept even on failure, and most callers then set it to null.
                result.setErrorMsg(new ErrorMsg(resultFromClientResponse.getErrorMsg().getErrorCode(), resultFromClientResponse.getErrorMsg().getErrorMsg()));
            }
            result.setInfo(resultFromClientResponse.getInfo());
        } catch (Exception e) {
            logger.error("请求返回数据解析异常", e);
            result.setErrorMsg(new ErrorMsg(ClientErrorEnum.RESOLVE_CLIENT_RESULT_EXCEPTION.code, ClientErrorEnum.RESOLVE_CLIENT_RESULT_EXCEPTION.desc));
            return result;
        }

        return result;
    }

    /**
     * <p>依据申请返回结果构建通用返回结果</p><br>
     *
     * @param applyReq
     * @param reqUrl
     * @return
     * @throws Exception
     */
    private Result getApplyResult(String applyReq, String reqUrl) throws Exception {
        String source = reqUrl + applyReq;
        Result result = buildData(reqUrl, source, ReqMethodEnum.POST.name, applyReq);
        if (result.isSuccess() && null != result.getInfo()) {
            ApplyRep applyRep = JSON.parseObject(new String((byte[]) result.getInfo()), ApplyRep.class);
            result.setInfo(applyRep);
        } else {
            result.setInfo(null);
        }
        return result;
    }

    /**
     * <p>获取结果</p><br>
     *
     * @param result 请求客户端结果封装
     * @param sdkResult SDK服务请求结果
     * @return
     */
    private Result getCmpResult(Result result, Result sdkResult) {
        if (!sdkResult.isSuccess()) {
            if (SdkConstants.ERROR_CODE_400.equals(String.valueOf(sdkResult.getErrorMsg().getErrorCode()).substring(0, 3))) {
                return Result.failure(ErrorEnum.SDK_INNER_EXCEPTION);
            }
            result.setErrorMsg(sdkResult.getErrorMsg());
        } else {
            return Result.success(sdkResult.getInfo());
        }
        return result;
    }
}
