/*
 * Builds and parses certificate chains carried in PKCS#7/CMS SignedData structures.
 * createCertChainByCerts packs X509 certificates into a SignedData with empty content and no
 * signers, and the writeP7bPem methods encode such a structure as PEM text under the PKCS7 label.
 * resolveCertChain works in the other direction: it tries PEM parsing, then Base64 text with the
 * PKCS7 markers stripped, then raw DER or Base64 bytes. Each route ends in
 * getX509CertificateListFromSignedData, which converts every embedded certificate through the
 * Bouncy Castle provider. The parsed list is passed to CertUtils.sortCerts before it is returned.
 */
package com.ralvalor.ra.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 证书链处理工具类
 *
 */

public class SignedDataUtils {
    /**
     * pem汇编数据标志
     */
    public static final String PKCS7_TYPE = "PKCS7";

    private static Logger logger = LoggerFactory.getLogger(SignedDataUtils.class);

    static {
        // Registers Bouncy Castle so the "BC" provider name used when converting certificates
        // resolves.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 获取p7b的pem格式，即BASE64格式的证书链字符串
     *
     * @param cmsSignedData 汇编数据
     */
    public static String writeP7bPem(CMSSignedData cmsSignedData) throws Exception {
        PemWriter pemWriter = null;
        try {
            // The CMS structure is DER-encoded and typed PKCS7, so the text is framed by BEGIN
            // PKCS7 and END PKCS7 lines, the same markers that resolveBase64CertChain strips.
            PemObject pemObject = new PemObject(PKCS7_TYPE, cmsSignedData.toASN1Structure().getEncoded("DER"));
            StringWriter stringWriter = new StringWriter();
            pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            // PemWriter buffers its output, so flush is needed to push the full PEM text into the
            // StringWriter before it is read.
            pemWriter.flush();
            return stringWriter.toString();
        } catch (Exception e) {
            throw new Exception("将p7b对象转换为Pem格式异常", e);
        } finally {
            // Closing only releases the writer; a failure here is logged and does not replace the
            // returned string or the wrapped exception.
            try {
                if (null != pemWriter) {
                    pemWriter.close();
                }
            } catch (Exception e) {
                logger.error("关闭文件流异常",e);
            }
        }
    }

    /**
     * 获取p7b的pem格式，即BASE64格式的证书链字符串
     *
     * @param contentInfo 汇编数据
     */
    public static String writeP7bPem(ContentInfo contentInfo) throws Exception {
        PemWriter pemWriter = null;
        try {
            // Produces the same PEM as the CMSSignedData overload, but encodes a ContentInfo the
            // caller already holds.
            PemObject pemObject = new PemObject(PKCS7_TYPE, contentInfo.getEncoded("DER"));
            StringWriter stringWriter = new StringWriter();
            pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            pemWriter.flush();
            return stringWriter.toString();
        } catch (Exception e) {
            throw new Exception("将p7b对象转换为Pem格式异常", e);
        } finally {
            try {
                if (null != pemWriter) {
                    pemWriter.close();
                }
            } catch (Exception e) {
                logger.error("关闭文件流异常",e);
            }
        }
    }

    /**
     * 通过证书列表创建BASE64格式的证书链
     *
     * @param certificateList  证书列表
     * @return BASE64格式的证书链
     */
    public static String createCertChainByCerts(List<X509Certificate> certificateList) throws Exception {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        try {
            // The content is an empty byte array and no signer is added, so the SignedData serves
            // only as a container for the certificates, the usual shape of a .p7b chain.
            CMSProcessableByteArray msg = new CMSProcessableByteArray("".getBytes());
            JcaCertStore jcaCertStore = new JcaCertStore(certificateList);
            gen.addCertificates(jcaCertStore);
            // The single-argument generate does not encapsulate the content, so the output holds
            // just the certificates.
            CMSSignedData cmsSignedData = gen.generate(msg);
            // Converting to ContentInfo selects the ContentInfo overload of writeP7bPem.
            return writeP7bPem(cmsSignedData.toASN1Structure());
        } catch (Exception e) {
            throw new Exception("创建证书链异常", e);
        }
    }

    /**
     * 解析证书链
     *
     * @param signedData 签名数据
     * @return 证书列表
     */
    public static List<X509Certificate> resolveCertChain(byte[] signedData) throws Exception {
        List<X509Certificate> x509Certificates = new ArrayList<X509Certificate>();
        try {
            InputStream inputStream = new ByteArrayInputStream(signedData);
            x509Certificates = resolvePemCertChain(inputStream);
        } catch (Exception e) {
            // A new stream is built because the failed PEM attempt may already have consumed part
            // of the first one.
            InputStream inputStream = new ByteArrayInputStream(signedData);
            try {
                x509Certificates = resolveBase64CertChain(inputStream);
            } catch (Exception e1) {
                // Final attempt: the raw bytes go to resolveByteCertChain, and unlike the earlier
                // attempts its failure reaches the caller.
                x509Certificates = resolveByteCertChain(signedData);
            }
        }
        return CertUtils.sortCerts(x509Certificates);
    }

    /**
     * 把文件流转为byte数组
     *
     * @param in 文件流
     * @return byte数组
     * @throws Exception 流读取异常
     */
    public static byte[] convertBytesFromStream(FileInputStream in) throws Exception {
        try {
            // The buffer is sized from available(), which for a file stream at its start is the
            // remaining file length; the caller keeps ownership of the stream, which is not closed
            // here.
            int count = in.available();
            byte[] b = new byte[count];
            in.read(b, 0, count);
            return b;
        } catch (Exception e) {
            logger.error("流读取异常 ",e);
            throw new Exception("流读取异常", e);
        }

    }

    /**
     * 解析pem格式证书链
     *
     * @param in 文件流
     * @return 证书列表
     */
    public static List<X509Certificate> resolvePemCertChain(InputStream in) throws Exception {
        try {

            // Bytes are decoded with the platform default charset, which suffices because PEM text
            // is ASCII.
            Reader reader = new InputStreamReader(in);
            PemReader pemReader = new PemReader(reader);
            // readPemObject returns null when no BEGIN line is found; the resulting
            // NullPointerException is wrapped below, which makes resolveCertChain move on to the
            // next format.
            PemObject pemObject = pemReader.readPemObject();
            // The PEM label is not checked, so the contents of whatever block comes first are
            // parsed as CMS SignedData.
            CMSSignedData cmsSignedDataResolve = new CMSSignedData(pemObject.getContent());
            return getX509CertificateListFromSignedData(cmsSignedDataResolve);
        } catch (Exception e) {
            throw new Exception("转换pem格式证书链异常", e);
        }
    }

    /**
     * 解析BASE64格式的证书链
     *
     * @param in 文件流
     * @return 证书列表
     */
    public static List<X509Certificate> resolveBase64CertChain(InputStream in) throws Exception {
        try {
            // Lines are joined without separators, which turns wrapped Base64 into one continuous
            // string; this call also closes the stream.
            String p7b = readBase64FromFile(in);
            // The literal markers are removed so only the Base64 body remains, and input without
            // them is decoded unchanged.
            p7b = p7b.replaceFirst("-----BEGIN PKCS7-----", "");
            p7b = p7b.replaceFirst("-----END PKCS7-----", "");
            CMSSignedData cmsSignedData = new CMSSignedData(Base64.decode(p7b));
            return getX509CertificateListFromSignedData(cmsSignedData);
        } catch (Exception e) {
            throw new Exception("转换base64格式的证书链异常", e);
        }
    }

    /**
     * 解析byte[]格式的证书链
     *
     * @param in 证书链的byte[]形式
     * @return 证书列表
     */
    public static List<X509Certificate> resolveByteCertChain(byte[] in) throws Exception {

        CMSSignedData cmsSignedData;
        try {
            // Raw DER is tried first; if it does not parse, the bytes are treated as Base64 text
            // and decoded for a second attempt, whose failure propagates.
            cmsSignedData = new CMSSignedData(in);
        } catch (Exception e) {
            cmsSignedData = new CMSSignedData(Base64.decode(in));
        }
        return getX509CertificateListFromSignedData(cmsSignedData);
    }

    /**
     * 从cmsSignedData中获取证书链
     *
     * @param cmsSignedData 汇编数据
     * @return 证书列表
     */
    public static List<X509Certificate> getX509CertificateListFromSignedData(CMSSignedData cmsSignedData) throws Exception {
        List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
        try {
            // getMatches(null) returns every certificate in the store, so a SignedData that holds
            // no certificates yields an empty list.
            Store<X509CertificateHolder> store = cmsSignedData.getCertificates();
            Collection collection = store.getMatches(null);
            Iterator<X509CertificateHolder> it = collection.iterator();
            while (it.hasNext()) {
                X509CertificateHolder x509CertificateHolder = it.next();
                // A new converter bound to the "BC" provider is created for each certificate
                // holder.
                X509Certificate x509Certificate = new JcaX509CertificateConverter().setProvider("BC").getCertificate(x509CertificateHolder);
                certificateList.add(x509Certificate);
            }
            return certificateList;
        } catch (Exception e) {
            throw new Exception("从cmsSignedData中获取证书链异常", e);
        }
    }

    /**
     * 逐行读取流中的内容并拼接为一个字符串，读取完成后关闭流
     *
     * @param in 文件流
     * @return 去掉换行后的字符串
     */
    public static String readBase64FromFile(InputStream in) throws Exception {
        StringBuffer stringBuffer = new StringBuffer();
        try {

            // readLine drops line terminators, which lets wrapped Base64 lines join into a single
            // token.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String pemStr;
            while ((pemStr = br.readLine()) != null) {
                stringBuffer.append(pemStr);
            }

            return stringBuffer.toString();
        } catch (Exception e) {
            throw new Exception("从文件中解析base64字符串", e);
        } finally {

            // The stream is closed here even though the caller opened it, so callers cannot reuse
            // it afterwards; a close failure is only logged.
            try {
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
                logger.error("关闭文件流异常" ,e);
            }
        }
    }

}
