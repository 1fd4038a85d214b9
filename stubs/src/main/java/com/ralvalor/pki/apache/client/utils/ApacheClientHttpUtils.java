// Stand-in for a library of the maker that can't be had here: sends one GET/POST/PUT request to the
// RA with Apache HttpClient over HTTP or HTTPS and hands back the open response (the caller reads
// and closes it, e.g. through AdaptClientResult). Clients are built once per (isHttps, key store
// config) and kept, so a returned response stays readable.
package com.ralvalor.pki.apache.client.utils;

import com.ralvalor.pki.apache.client.core.ClientKeyStoreConfig;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApacheClientHttpUtils {

    private static final Provider BC = new BouncyCastleProvider();

    private static final RequestConfig TIMEOUTS = RequestConfig.custom()
            .setConnectTimeout(6000).setConnectionRequestTimeout(6000).setSocketTimeout(20000).build();

    private static final Map<List<Object>, CloseableHttpClient> CLIENTS = new HashMap<>();

    /**
     * @param url         host:port/path, without scheme; "http://" or "https://" is put in front by isHttps
     * @param signAlgName chose the (GM) TLS flavour in the maker's library; unused here, plain TLS is used
     * @param useHsm      meant keys held in a hardware security module, which isn't here: keys stay in software
     */
    public static CloseableHttpResponse sendApacheClientRequest(byte[] body, Map<String, String> params,
            Map<String, String> headers, String url, String contentType, String signAlgName, boolean isHttps,
            String method, boolean useHsm, ClientKeyStoreConfig clientKeyStoreConfig) throws Exception {
        URIBuilder uri = new URIBuilder((isHttps ? "https://" : "http://") + url);
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                uri.addParameter(p.getKey(), p.getValue());
            }
        }
        HttpRequestBase request;
        if ("get".equalsIgnoreCase(method)) {
            request = new HttpGet(uri.build());
        } else if ("post".equalsIgnoreCase(method)) {
            request = new HttpPost(uri.build());
        } else if ("put".equalsIgnoreCase(method)) {
            request = new HttpPut(uri.build());
        } else {
            throw new IllegalArgumentException("unsupported HTTP method: " + method);
        }
        if (request instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(new ByteArrayEntity(body == null ? new byte[0] : body));
        }
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null) { // a header without a value is left out
                    request.setHeader(h.getKey(), h.getValue());
                }
            }
        }
        if (contentType != null) {
            request.setHeader("Content-Type", contentType);
        }
        return getClient(isHttps, clientKeyStoreConfig).execute(request);
    }

    private static synchronized CloseableHttpClient getClient(boolean isHttps, ClientKeyStoreConfig c) throws Exception {
        List<Object> key = c == null || !isHttps
                ? Arrays.<Object>asList(isHttps)
                : Arrays.<Object>asList(true, c.getClientKeyStorePath(), c.getClientKeyStorePwd(),
                        c.getTrustKeyStorePath(), c.getTrustKeyStorePwd());
        CloseableHttpClient client = CLIENTS.get(key);
        if (client == null) {
            HttpClientBuilder builder = HttpClients.custom().setDefaultRequestConfig(TIMEOUTS)
                    .setMaxConnPerRoute(50).setMaxConnTotal(200);
            if (isHttps) {
                // Host names are not checked: the test RA answers on 127.0.0.1.
                builder.setSSLContext(sslContext(c)).setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
            }
            client = builder.build();
            CLIENTS.put(key, client);
        }
        return client;
    }

    // Without a key store config any server certificate is trusted: the caller hands this stand-in no trust material;
    // with one, the client key store gives the key material and the trust key store the trusted certificates.
    private static SSLContext sslContext(ClientKeyStoreConfig c) throws Exception {
        SSLContextBuilder ssl = SSLContexts.custom().setProtocol("TLS");
        if (c == null || isBlank(c.getTrustKeyStorePath())) {
            ssl.loadTrustMaterial(null, (chain, authType) -> true);
        } else {
            ssl.loadTrustMaterial(loadPkcs12(c.getTrustKeyStorePath(), c.getTrustKeyStorePwd()), null);
        }
        if (c != null && !isBlank(c.getClientKeyStorePath())) {
            char[] pwd = c.getClientKeyStorePwd() == null ? null : c.getClientKeyStorePwd().toCharArray();
            ssl.loadKeyMaterial(loadPkcs12(c.getClientKeyStorePath(), c.getClientKeyStorePwd()), pwd);
        }
        return ssl.build();
    }

    // Tries the JDK's PKCS12 first; falls back to Bouncy Castle's when the JDK can't read the file,
    // finds no entries in it, or can't decode one of its keys (e.g. an SM2 key).
    private static KeyStore loadPkcs12(String path, String pwd) throws Exception {
        char[] pass = pwd == null ? null : pwd.toCharArray();
        try {
            KeyStore jdk = KeyStore.getInstance("PKCS12");
            load(jdk, path, pass);
            if (jdk.size() > 0) {
                for (String alias : Collections.list(jdk.aliases())) {
                    if (jdk.isKeyEntry(alias)) {
                        jdk.getKey(alias, pass);
                    }
                }
                return jdk;
            }
        } catch (Exception jdkCannotReadIt) {
            // try Bouncy Castle below
        }
        KeyStore bc = KeyStore.getInstance("PKCS12", BC);
        load(bc, path, pass);
        return bc;
    }

    private static void load(KeyStore ks, String path, char[] pass) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
