/*
 * Sends signed HTTP or HTTPS requests to the RA service through one shared Apache HttpClient,
 * which is built on first use. sendApacheClientRequest hands off to exeHttpsRequest. That method
 * calls getClient to create a pooled client, builds a POST, PUT or GET request with signing
 * headers, and turns the response into a Result. For HTTPS, the pool uses an SSLContext from
 * createVerifySSL that trusts only the configured certificates. The static client and contextEAS
 * are shared by every caller. getClient builds them only while client is null, so the first call's
 * scheme and signature algorithm decide the socket factory for later calls.
 */
package com.ralvalor.ra.utils;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.gmssl.GMSSLContext;
import com.ralvalor.ra.bean.Config;
import com.ralvalor.ra.bean.ErrorMsg;
import com.ralvalor.ra.bean.Result;
import com.ralvalor.ra.error.ErrorBean;
import com.ralvalor.ra.error.ErrorEnum;
import com.ralvalor.ra.sdk.SDKService;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkApacheClientUtils {

	protected static final transient Logger logger = LoggerFactory.getLogger(SdkApacheClientUtils.class);

	// Apache http Client
	public static volatile CloseableHttpClient client = null;

	// RA系统req关联对象
	private static HttpClientContext contextEAS = null;
	
	/**
	 * 处理请求
	 * @param reqBody
	 * @param paramsMap
	 * @param reqUrl
	 * @param contentType
	 * @param config
	 * @param signData
	 * @param requestMethod
	 * @return
	 */
	public static Result sendApacheClientRequest(byte[] reqBody, Map<String, String> paramsMap, String reqUrl,
			String contentType, Config config, String signData, String requestMethod) {

		// 执行请求
		Result sdkResult = exeHttpsRequest(reqUrl, reqBody, paramsMap, contentType, config, signData,
				requestMethod);

		return sdkResult;
	}

	/**
	 * 执行https请求
	 * 
	 * @param url
	 * @param message
	 * @param paramsMap
	 * @return
	 */
	private static Result exeHttpsRequest(String url, byte[] message, Map<String, String> paramsMap,
			String contentType, Config config, String signData, String requestMethod) {

		byte[] body = null;
		Result result = new Result();
		// The scheme comes from the global SDKService.config, while the signature name and header
		// values come from the config argument.
		boolean isHttps = SDKService.config.isHttps();

		// This must run before client.execute below. Its return value is ignored because it fills
		// the static client field.
		getClient(isHttps, config.getSignName());
		try {
			URIBuilder uri = null;

			if (isHttps) {
				uri = new URIBuilder("https://" + url);
			} else {
				uri = new URIBuilder("http://" + url);
			}

			CloseableHttpResponse response = null;
			HttpUriRequest request = null;
			ByteArrayEntity bodyEntity = null;
			// The timeouts set below are 6 s to lease a pooled connection, 6 s to connect, and 20
			// s of socket inactivity while reading.
			RequestConfig requestConfig = null;

			/*
			 * 对请求的连接时间,数据传输时间和请求超时时间做设置
			 */
			requestConfig = RequestConfig.custom().setConnectionRequestTimeout(6000).setSocketTimeout(20000)
					.setConnectTimeout(6000).build();

			// The method name is matched ignoring case. POST and PUT send message as the raw body,
			// while GET sends no body. Any other value reaches the outer catch and yields
			// SEND_HTTP_MESSAGE_EXCEPTION.
			if ("post".equalsIgnoreCase(requestMethod)) {
				request = new HttpPost(uri.build());
				bodyEntity = new ByteArrayEntity(message);
				((HttpPost) request).setEntity(bodyEntity);
				((HttpPost) request).setConfig(requestConfig);
			} else if ("put".equalsIgnoreCase(requestMethod)) {
				request = new HttpPut(uri.build());
				bodyEntity = new ByteArrayEntity(message);
				((HttpPut) request).setEntity(bodyEntity);
				((HttpPut) request).setConfig(requestConfig);
			} else if ("get".equalsIgnoreCase(requestMethod)) {
				/* 如果参数为空则不进行设置 */
				if (null != paramsMap && paramsMap.size() != 0) {
					List<NameValuePair> list = new LinkedList<NameValuePair>();
					for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
						BasicNameValuePair param = new BasicNameValuePair(entry.getKey(), entry.getValue());
						list.add(param);
					}
					// The map's entries become the query string in map iteration order; for
					// example {"sn":"01"} turns ".../cert" into ".../cert?sn=01".
					uri.setParameters(list);
				}
				request = new HttpGet(uri.build());
				((HttpGet) request).setConfig(requestConfig);
			}

			// The signature itself is computed by the caller and passed in as signData. The
			// timestamp is taken here in epoch milliseconds.
			request.setHeader("Content-Type", contentType);
			request.setHeader("systemFlag", config.getSystemFlag());
			request.setHeader("timestamp", String.valueOf(System.currentTimeMillis()));
			request.setHeader("signAlg", config.getSignName());
			request.setHeader("signValue", signData);
			request.setHeader("signSn", config.getUserCertSn());

			// The single shared context is passed with every request, so any state it gathers is
			// common to all callers.
			response = client.execute(request, contextEAS);

			int statusCode = response.getStatusLine().getStatusCode();
			logger.info("========== 执行调用远程状态码【" + statusCode + "】");
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// body stays null when the response carries no entity.
				body = EntityUtils.toByteArray(entity);
			}
			/* 请求成功 */
			if (statusCode == 200) {
				// The body is first decoded as Base64; if decoding throws, the raw bytes are
				// stored instead. An empty body stores null.
				if (body.length != 0) {
					try {
						byte[] resp = Base64.decode(body);
						result.setInfo(resp);
					} catch (Exception e) {
						result.setInfo(body);
					}
				} else {
					result.setInfo(null);
				}
				// Consuming the entity and closing the response return the connection to the pool.
				EntityUtils.consume(entity);
				response.close();
			} else {
				// 请求失败
				ErrorBean errorBean = null;
				ErrorMsg errorMsg = null;
				// A non-200 status with no entity maps to RA_OPEN_API_RETURN_INFO_IS_EMPTY.
				if (null == body) {
					logger.error(" ========== 请求RA的外部接口返回信息为空");
					return Result.failure(ErrorEnum.RA_OPEN_API_RETURN_INFO_IS_EMPTY);
				}
				try {
					// Two error shapes are tried. The first is ErrorBean; if it has no message,
					// the body is reparsed as ErrorMsg. A non-numeric errCode fails
					// Integer.valueOf and ends as RA_OPEN_API_RETURN_EXCEPTION.
					errorBean = SdkJsonUtils.json2Object(new String(body), ErrorBean.class);
					if (null == errorBean.getErrMsg()) {
						errorMsg = JSON.parseObject(new String(body), ErrorMsg.class);
						return Result.failure(errorMsg.getErrorCode(), errorMsg.getErrorMsg());
					}
					return Result.failure(Integer.valueOf(errorBean.getErrCode()), errorBean.getErrMsg());
				} catch (Exception ex) {
					logger.error(" ========== 请求RA的外部接口异常信息:{}", ex);
					return Result.failure(ErrorEnum.RA_OPEN_API_RETURN_EXCEPTION);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure while building, sending or reading the request maps to
			// SEND_HTTP_MESSAGE_EXCEPTION.
			return Result.failure(ErrorEnum.SEND_HTTP_MESSAGE_EXCEPTION);
		}
		return result;
	}

	/**
	 * 证书验证类
	 * 
	 * @param signAlgName
	 * @return
	 * @throws GeneralSecurityException
	 * @throws IOException
	 * @throws GMSSLContext.GMSSLException
	 */
	private static SSLContext createVerifySSL(String signAlgName) throws GeneralSecurityException, IOException,
			GMSSLContext.GMSSLException {
		SSLContext sc = null;
		logger.info("=============================signAlgName====================" + signAlgName);
		// A blank algorithm name returns null, and getClient passes that null into
		// SSLConnectionSocketFactory.
		if (StringUtils.isBlank(signAlgName)) {
			return sc;
		}
		// 将从调用接口时上送的请求头中获取签名算法名设置到gmssl当中创建安全上下文对象
		if ("SM3withSM2".equalsIgnoreCase(signAlgName)) {
			// "SM3withSM2", in any case, selects the GMSSLv1.1 protocol; every other name selects
			// TLSv1.2.
			sc = GMSSLContext.getClientInstance("GMSSLv1.1").getSslContext();
		} else {
			sc = GMSSLContext.getClientInstance("TLSv1.2").getSslContext();
		}

		// 以RA的信任证书链验证服务端证书
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty keystore. Only the configured certificates, under
		// aliases trust0, trust1 and so on, are then trusted, not the JVM's default set.
		trustStore.load(null, null);
		X509Certificate[] trustCerts = SDKService.config.getTrustCert();
		for (int i = 0; i < trustCerts.length; i++) {
			trustStore.setCertificateEntry("trust" + i, trustCerts[i]);
		}
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(trustStore);

		// No key managers are passed, so no client certificate is presented.
		sc.init(null, trustManagerFactory.getTrustManagers(), null);
		return sc;
	}

	/**
	 * http连接池
	 * 
	 * @param isHttps
	 * @return
	 */
	private static CloseableHttpClient getClient(boolean isHttps, String signAlgName) {
		Registry<ConnectionSocketFactory> socketFactoryRegistry = null;
		// The client and context are created once. Later calls return the existing client whatever
		// isHttps or signAlgName they pass.
		if (client == null) {
			// 设置连接池
			if (isHttps) {
				SSLContext sslcontext = null;
				try {
					// If building the context throws, the error is logged and a null context is
					// used.
					sslcontext = createVerifySSL(signAlgName);
				} catch (Exception e) {
					logger.error("=====================", e);
				}
				// Only one scheme is registered, so an HTTPS pool cannot serve http URLs, and the
				// reverse also holds.
				socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
						.register("https", new SSLConnectionSocketFactory(sslcontext, SSLConnectionSocketFactory.getDefaultHostnameVerifier()))
						.build();
			} else {
				socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).build();
			}
			// 设置连接池
			PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
			// 连接池最大连接数
			connManager.setMaxTotal(500);
			// 每个路由最大连接数
			connManager.setDefaultMaxPerRoute(500);

			// The server's "Keep-Alive: timeout=N" value is in seconds; for example timeout=5
			// gives 5000 ms. A missing or non-numeric value gives the default of 30000 ms.
			ConnectionKeepAliveStrategy myStrategy = new ConnectionKeepAliveStrategy() {

				/**
				 * 获取Keep Alive 的时间
				 */
				@Override
				public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
					HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));
					while (it.hasNext()) {
						HeaderElement he = it.nextElement();
						String param = he.getName();
						String value = he.getValue();
						/* 超时时间 */
						if (value != null && param.equalsIgnoreCase("timeout")) {
							try {
								return Long.parseLong(value) * 1000;
							} catch (NumberFormatException ignore) {
							}
						}
					}
					/* 如果没有约定，则默认定义时长 */
					return 30 * 1000;
				}
			};
			// The pool allows 500 connections in total and 500 per route, so a single RA host may
			// use the whole pool.
			client = HttpClients.custom().setKeepAliveStrategy(myStrategy).setConnectionManager(connManager).build();
			// The context is created together with the client and reused for every request.
			contextEAS = HttpClientContext.create();
		}
		return client;
	}
}
