/*
 * Part of the stand-in RA server: a plain replacement for the real RA server, which can't be had
 * here. This class starts it: it makes the key material (RaKeys), writes the files a caller needs,
 * loads the templates and serves the open API (OpenApi) and CMP (CmpApi) over HTTP, one-way HTTPS
 * or mutual TLS. It also holds the request signature check and the answer helpers both APIs use.
 */
package standin.ra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import org.bouncycastle.util.encoders.Base64;

public class StandInRa {

    public static final String TLS_NONE = "http", TLS_ONE_WAY = "https", TLS_MUTUAL = "mtls";

    /** The path the library's base URL adds in front of "/v1/...". */
    public static final String PREFIX = "/ra-openapi";

    // -- Error codes of the open API (the library reads codes starting with 300 as RA errors)
    public static final int ERR_INTERNAL = 30000;
    public static final int ERR_BAD_REQUEST = 30001;
    public static final int ERR_SYSTEM_FLAG = 30002;
    public static final int ERR_SIGNATURE = 30003;
    public static final int ERR_USER_NOT_FOUND = 30004;
    public static final int ERR_USER_EXISTS = 30005;
    public static final int ERR_TEMPLATE_NOT_FOUND = 30006;
    public static final int ERR_APPLY_NOT_FOUND = 30007;
    public static final int ERR_APPLY_STATE = 30008;
    public static final int ERR_CERT_NOT_FOUND = 30009;

    public final RaKeys keys;
    public final RaStore store = new RaStore();
    public final String systemFlag;
    public final String systemPassword;
    public final String trustPassword;
    /** The RA's base DN, which the templates' DNs extend. */
    public final String baseDn = "O=Stand-in,C=CN";
    public final String url;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StandInRa(String host, int port, File dir, String keyType, String tlsMode) throws Exception {
        if (!TLS_NONE.equals(tlsMode) && !TLS_ONE_WAY.equals(tlsMode) && !TLS_MUTUAL.equals(tlsMode)) {
            throw new IllegalArgumentException("TLS mode must be http, https or mtls: " + tlsMode);
        }
        if (RaKeys.SM2.equals(keyType) && !TLS_NONE.equals(tlsMode)) {
            throw new IllegalArgumentException("the JDK's TLS has no SM2: use RSA or EC keys with https or mtls");
        }
        keys = new RaKeys(keyType);
        SecureRandom random = new SecureRandom();
        systemFlag = "SYS" + (100000 + random.nextInt(900000));
        systemPassword = Long.toString(Math.abs(random.nextLong()), 36);
        trustPassword = Long.toString(Math.abs(random.nextLong()), 36);
        keys.writeFiles(dir, systemPassword, trustPassword);
        loadTemplates();

        InetSocketAddress address = new InetSocketAddress(host, port);
        if (TLS_NONE.equals(tlsMode)) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            final boolean mutual = TLS_MUTUAL.equals(tlsMode);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(mutual)) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                    parameters.setNeedClientAuth(mutual);
                    params.setSSLParameters(parameters);
                }
            });
            server = https;
        }
        server.createContext(PREFIX + "/v1/ra-openapi/", new OpenApi(this));
        server.createContext(PREFIX + "/v1/normal/", new CmpApi(this));
        server.setExecutor(executor);
        server.start();
        url = (TLS_NONE.equals(tlsMode) ? "http://" : "https://") + host + ":" + getPort() + PREFIX;
    }

    /**
     * Starts the stand-in RA.
     *
     * @param port    0 for a free port
     * @param dir     where system.p12, system.pwd, trust.p7b, trust.p12 and trust.pwd are written
     * @param keyType RSA, SM2 or EC
     * @param tlsMode TLS_NONE, TLS_ONE_WAY or TLS_MUTUAL (the last two with RSA or EC only)
     */
    public static StandInRa start(String host, int port, File dir, String keyType, String tlsMode) throws Exception {
        return new StandInRa(host, port, dir, keyType, tlsMode);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: port dir [keyType RSA|SM2|EC] [tlsMode http|https|mtls] [host]. Runs until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandInRa port dir [RSA|SM2|EC] [http|https|mtls] [host]");
            System.exit(2);
        }
        File dir = new File(args[1]).getAbsoluteFile();
        StandInRa ra = start(args.length > 4 ? args[4] : "127.0.0.1", Integer.parseInt(args[0]), dir,
                args.length > 2 ? args[2] : RaKeys.RSA, args.length > 3 ? args[3] : TLS_NONE);
        System.out.println("Stand-in RA serving " + ra.url + " (key type " + ra.keys.keyType + ")");
        System.out.println("system flag:     " + ra.systemFlag);
        System.out.println("system key:      " + new File(dir, "system.p12") + "  password " + ra.systemPassword
                + " (also in system.pwd)");
        System.out.println("trust chain:     " + new File(dir, "trust.p7b"));
        System.out.println("trust store:     " + new File(dir, "trust.p12") + "  password " + ra.trustPassword
                + " (also in trust.pwd)");
    }

    /** The stand-in's own settings: two templates, their key parameters following the key type. */
    private void loadTemplates() {
        JSONObject settings = JSON.parseObject("{"
                + "'T001': {tempName: 'Single signing certificate', checkStrategy: 1, validity: 365, dual: false, baseDn: 'OU=Single," + baseDn + "'},"
                + "'T002': {tempName: 'Dual signing and encryption certificate', checkStrategy: 0, validity: 730, dual: true, baseDn: 'OU=Dual," + baseDn + "'}"
                + "}");
        for (String tempNo : settings.keySet()) {
            RaStore.Template t = settings.getObject(tempNo, RaStore.Template.class);
            t.tempNo = tempNo;
            t.keyAlg = keys.keyType;
            t.keyLength = RaKeys.RSA.equals(keys.keyType) ? 2048 : 256;
            t.signAlg = keys.sigAlgName();
            store.templates.put(tempNo, t);
        }
    }

    private SSLContext sslContext(boolean mutual) throws Exception {
        // The TLS key goes to the JDK's TLS as a JDK key.
        String alg = RaKeys.EC.equals(keys.keyType) ? "EC" : "RSA";
        PrivateKey tlsKey = KeyFactory.getInstance(alg).generatePrivate(
                new PKCS8EncodedKeySpec(keys.tlsKeys.getPrivate().getEncoded()));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        char[] password = "tls".toCharArray();
        keyStore.setKeyEntry("tls", tlsKey, password, new X509Certificate[]{keys.tlsCert, keys.caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        TrustManagerFactory tmf = null;
        if (mutual) {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("ca", keys.caCert);
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
        return context;
    }

    /**
     * Checks an open-API request's headers: the system flag must be the one served, and signValue
     * must verify with the system certificate named by signSn over the path after "/ra-openapi"
     * (URL-decoded) followed by the body. Sends the error answer and returns false when it fails.
     */
    public boolean checkRequest(HttpExchange exchange, String path, byte[] body) throws IOException {
        String flag = exchange.getRequestHeaders().getFirst("systemFlag");
        if (!systemFlag.equals(flag)) {
            sendError(exchange, 403, ERR_SYSTEM_FLAG, "unknown system flag: " + flag);
            return false;
        }
        String signSn = exchange.getRequestHeaders().getFirst("signSn");
        String signAlg = exchange.getRequestHeaders().getFirst("signAlg");
        String signValue = exchange.getRequestHeaders().getFirst("signValue");
        if (!RaStore.sn(keys.systemCert).equals(signSn)) {
            sendError(exchange, 403, ERR_SIGNATURE, "no system certificate with serial " + signSn);
            return false;
        }
        boolean valid;
        try {
            Signature signature = Signature.getInstance(signAlg, "BC");
            signature.initVerify(keys.systemCert.getPublicKey());
            signature.update(path.getBytes(StandardCharsets.UTF_8));
            signature.update(body);
            valid = signature.verify(Base64.decode(signValue));
        } catch (Exception e) {
            valid = false;
        }
        if (!valid) {
            sendError(exchange, 403, ERR_SIGNATURE, "signature check failed (signAlg " + signAlg + ")");
        }
        return valid;
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void sendJson(HttpExchange exchange, Object answer) throws IOException {
        sendBytes(exchange, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    public static void sendText(HttpExchange exchange, String text) throws IOException {
        sendBytes(exchange, text.getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
    }

    /** Status 200 with these bytes; an empty array gives an empty body. */
    public static void sendBytes(HttpExchange exchange, byte[] body, String contentType) throws IOException {
        send(exchange, 200, body, contentType);
    }

    public static void sendError(HttpExchange exchange, int httpStatus, int errorCode, String msg) throws IOException {
        JSONObject error = new JSONObject();
        error.put("errorCode", errorCode);
        error.put("errorMsg", msg);
        send(exchange, httpStatus, error.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }
}
