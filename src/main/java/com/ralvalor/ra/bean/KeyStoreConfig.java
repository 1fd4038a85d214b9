/*
 * Holds the paths and passwords of the client key store and the trust store for two-way TLS
 * authentication. It has plain getters and setters and does no checks. Config keeps one of these
 * as its keyStoreConfig.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>双向认证的密钥库配置</p>
 **/
public class KeyStoreConfig {
    // 客户端密钥库路径
    private String clientKeyStorePath;
    // 客户端密钥库密码
    private String clientKeyStorePwd;
    // 信任库路径
    private String trustKeyStorePath;
    // 信任库密码
    private String trustKeyStorePwd;

    /**
     * Each path is only a file path string. Nothing in this class opens the file, so a wrong path
     * or password shows up only when a key store is loaded from it.
     */
    public String getClientKeyStorePath() {
        return clientKeyStorePath;
    }

    public void setClientKeyStorePath(String clientKeyStorePath) {
        this.clientKeyStorePath = clientKeyStorePath;
    }

    public String getClientKeyStorePwd() {
        return clientKeyStorePwd;
    }

    public void setClientKeyStorePwd(String clientKeyStorePwd) {
        this.clientKeyStorePwd = clientKeyStorePwd;
    }

    public String getTrustKeyStorePath() {
        return trustKeyStorePath;
    }

    public void setTrustKeyStorePath(String trustKeyStorePath) {
        this.trustKeyStorePath = trustKeyStorePath;
    }

    public String getTrustKeyStorePwd() {
        return trustKeyStorePwd;
    }

    public void setTrustKeyStorePwd(String trustKeyStorePwd) {
        this.trustKeyStorePwd = trustKeyStorePwd;
    }

    @Override
    public String toString() {
        return "KeyStoreConfig{" +
                "clientKeyStorePath='" + clientKeyStorePath + '\'' +
                ", clientKeyStorePwd='" + clientKeyStorePwd + '\'' +
                ", trustKeyStorePath='" + trustKeyStorePath + '\'' +
                ", trustKeyStorePwd='" + trustKeyStorePwd + '\'' +
                '}';
    }
}
