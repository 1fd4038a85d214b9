/*
 * Mutable holder for what the SDK needs at run time: where the RA is, the paths and password of
 * the system key store and trust chain, and values taken from them, such as the system
 * certificate, private key, serial number and signature algorithm. Every field starts at its Java
 * default, null or false, and has a plain getter and setter. Nothing here checks a value or keeps
 * the fields consistent with each other. The example constructs SDKService first and only then
 * reads the system certificate and the signature name from SDKService.config.
 */
package com.ralvalor.ra.bean;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * @Description:
 * <p>SDK运行配置</p>
 **/
public class Config {
    // RA服务地址
    private String serverIp;
    // RA服务端口
    private String serverPort;
    // 系统私钥p12文件路径
    private String prikeyPath;
    // 系统私钥p12文件密码
    private String priKeyPwd;
    // 信任证书链p7b文件路径
    private String trustCertPath;
    // 系统标识
    private String systemFlag;
    // RA open API基础地址
    private String raBaseUrl;
    // 系统证书
    private X509Certificate systemCert;
    // 系统证书序列号(小写十六进制)
    private String userCertSn;
    // 系统证书签名算法OID
    private String certSignAlgOid;
    // 签名算法名称
    private String signName;
    // 信任证书链
    private X509Certificate[] trustCert;
    // 系统签名私钥
    private PrivateKey privateKey;
    // 是否使用https
    private boolean https;
    // 双向认证密钥库配置
    private KeyStoreConfig keyStoreConfig;
    // 是否使用密码机
    private boolean useHsm;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * The port is kept as a String and is not parsed here; the example passes its first
     * command-line argument straight through.
     */
    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getPrikeyPath() {
        return prikeyPath;
    }

    public void setPrikeyPath(String prikeyPath) {
        this.prikeyPath = prikeyPath;
    }

    public String getPriKeyPwd() {
        return priKeyPwd;
    }

    public void setPriKeyPwd(String priKeyPwd) {
        this.priKeyPwd = priKeyPwd;
    }

    public String getTrustCertPath() {
        return trustCertPath;
    }

    public void setTrustCertPath(String trustCertPath) {
        this.trustCertPath = trustCertPath;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public String getRaBaseUrl() {
        return raBaseUrl;
    }

    public void setRaBaseUrl(String raBaseUrl) {
        this.raBaseUrl = raBaseUrl;
    }

    /**
     * The example takes this certificate's public key to choose the algorithm for new key pairs.
     * For an EC key it also reuses the curve parameters; for any other key it uses a size of 2048.
     */
    public X509Certificate getSystemCert() {
        return systemCert;
    }

    public void setSystemCert(X509Certificate systemCert) {
        this.systemCert = systemCert;
    }

    public String getUserCertSn() {
        return userCertSn;
    }

    public void setUserCertSn(String userCertSn) {
        this.userCertSn = userCertSn;
    }

    public String getCertSignAlgOid() {
        return certSignAlgOid;
    }

    public void setCertSignAlgOid(String certSignAlgOid) {
        this.certSignAlgOid = certSignAlgOid;
    }

    /**
     * The example gives this value to JcaContentSignerBuilder as a JCA algorithm name. It must
     * therefore be a name the provider knows, in the form of the names in SignatureAlgorithmEnum
     * such as SHA256withRSA or SM3withSM2.
     */
    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public X509Certificate[] getTrustCert() {
        return trustCert;
    }

    public void setTrustCert(X509Certificate[] trustCert) {
        this.trustCert = trustCert;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * The example sets this true only when its fourth argument is exactly "https"; when the
     * argument is absent or anything else, it stays false.
     */
    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public KeyStoreConfig getKeyStoreConfig() {
        return keyStoreConfig;
    }

    public void setKeyStoreConfig(KeyStoreConfig keyStoreConfig) {
        this.keyStoreConfig = keyStoreConfig;
    }

    /**
     * useHsm is a primitive boolean, so it reads false until it is set.
     */
    public boolean isUseHsm() {
        return useHsm;
    }

    public void setUseHsm(boolean useHsm) {
        this.useHsm = useHsm;
    }
}
