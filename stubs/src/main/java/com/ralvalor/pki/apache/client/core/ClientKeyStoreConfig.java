// Stand-in for a library of the maker that can't be had here: where the HTTP client finds its
// TLS client key store and its trust store (both PKCS12), with their passwords.
package com.ralvalor.pki.apache.client.core;

public class ClientKeyStoreConfig {

    private String clientKeyStorePath;
    private String clientKeyStorePwd;
    private String trustKeyStorePath;
    private String trustKeyStorePwd;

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
}
