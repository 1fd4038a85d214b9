/*
 * Part of the stand-in RA server (see StandInRa), a replacement for the real RA server, which can't
 * be had here: the CMP endpoint (RFC 4210). GET .../v1/normal/ra/random?transId=... gives the 16-byte
 * random of a transaction; POST .../v1/normal/cmp takes a DER PKIMessage and answers one: cr, kur
 * and krr (issue, update and recovery applications) get cp, kup and krp with the certificates the
 * CA issues, certConf and error messages close the transaction and get pkiconf.
 */
package standin.ra;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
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
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.cmp.GeneralPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

public class CmpApi implements HttpHandler {

    // -- failInfo codes of rejected CMP requests. The library hands codes outside 300xx, 20502-20506
    // and a few 203xx/204xx to the caller unchanged, together with the status text.
    /** The protection, the sender or the signSn of the free text is not the calling system's. */
    public static final int CMP_BAD_MESSAGE = 20101;
    /** No random was given for this transaction, or the recipient nonce is not that random. */
    public static final int CMP_BAD_NONCE = 20102;
    public static final int CMP_APPLY_NOT_FOUND = 20103;
    /** The application has the wrong type for the request, or isn't approved. */
    public static final int CMP_APPLY_STATE = 20104;
    /** The reference or authorization code is not the application's. */
    public static final int CMP_BAD_CODES = 20105;
    /** The certificate request holds no usable public key. */
    public static final int CMP_BAD_REQUEST = 20106;
    /** A confirm or error message that matches no answered request. */
    public static final int CMP_BAD_CONFIRM = 20107;

    /** SEC 1 ecies-recommendedParameters: the key algorithm of keys encrypted to an EC (not SM2) key. */
    private static final ASN1ObjectIdentifier ECIES = new ASN1ObjectIdentifier("1.3.132.1.7");

    private final StandInRa ra;
    private final SecureRandom random = new SecureRandom();

    public CmpApi(StandInRa ra) {
        this.ra = ra;
    }

    /** A check that failed: answered inside the PKIMessage with status rejection. */
    private static class Rejected extends Exception {
        final int code;

        Rejected(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && path.endsWith("/v1/normal/ra/random")) {
                String transId = query(exchange, "transId");
                if (transId == null || transId.isEmpty()) {
                    StandInRa.sendError(exchange, 400, StandInRa.ERR_BAD_REQUEST, "transId is missing");
                    return;
                }
                RaStore.Transaction tx = new RaStore.Transaction();
                tx.random = new byte[16];
                random.nextBytes(tx.random);
                ra.store.transactions.put(transId, tx);
                StandInRa.sendBytes(exchange, tx.random, "application/octet-stream");
            } else if ("POST".equals(method) && path.endsWith("/v1/normal/cmp")) {
                PKIMessage request;
                try {
                    request = PKIMessage.getInstance(StandInRa.readBody(exchange));
                    request.getHeader().getTransactionID().getOctets();
                } catch (RuntimeException e) {
                    StandInRa.sendError(exchange, 400, StandInRa.ERR_BAD_REQUEST, "not a CMP message with a transaction id: " + e);
                    return;
                }
                StandInRa.sendBytes(exchange, answer(request), "application/pkixcmp");
            } else {
                StandInRa.sendError(exchange, 404, StandInRa.ERR_BAD_REQUEST, "no CMP service at " + method + " " + path);
            }
        } catch (Exception e) {
            StandInRa.sendError(exchange, 500, StandInRa.ERR_INTERNAL, "CMP failure: " + e);
        }
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private byte[] answer(PKIMessage request) throws Exception {
        PKIHeader header = request.getHeader();
        int type = request.getBody().getType();
        int replyType = type == PKIBody.TYPE_CERT_REQ ? PKIBody.TYPE_CERT_REP
                : type == PKIBody.TYPE_KEY_UPDATE_REQ ? PKIBody.TYPE_KEY_UPDATE_REP
                : type == PKIBody.TYPE_KEY_RECOVERY_REQ ? PKIBody.TYPE_KEY_RECOVERY_REP : PKIBody.TYPE_ERROR;
        long certReqId = 0;
        try {
            if (replyType != PKIBody.TYPE_ERROR) {
                certReqId = ((CertReqMessages) request.getBody().getContent()).toCertReqMsgArray()[0]
                        .getCertReq().getCertReqId().getValue().longValue();
            }
            JSONObject freeText = checkSender(request);
            String transId = new String(header.getTransactionID().getOctets(), StandardCharsets.UTF_8);
            if (replyType != PKIBody.TYPE_ERROR) {
                return reply(header, replyType, certRequest(request, transId, freeText));
            }
            if (type == PKIBody.TYPE_CERT_CONFIRM) {
                confirm(request, transId, freeText);
            } else if (type == PKIBody.TYPE_ERROR) {
                error(request, transId);
            } else {
                throw new Rejected(CMP_BAD_REQUEST, "the RA doesn't answer CMP body type " + type);
            }
            return reply(header, PKIBody.TYPE_CONFIRM, DERNull.INSTANCE);
        } catch (Rejected r) {
            PKIStatusInfo status = new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText(r.getMessage()),
                    new PKIFailureInfo(r.code));
            ASN1Encodable content = replyType == PKIBody.TYPE_ERROR
                    ? new ErrorMsgContent(status, new ASN1Integer(r.code), new PKIFreeText(r.getMessage()))
                    : replyType == PKIBody.TYPE_KEY_RECOVERY_REP ? KeyRecRepContent.getInstance(new DERSequence(status))
                    : new CertRepMessage(null, new CertResponse[]{new CertResponse(new ASN1Integer(certReqId), status)});
            return reply(header, replyType, content);
        }
    }

    /** Checks that the calling system sent and protected the message; returns the header's JSON free text. */
    private JSONObject checkSender(PKIMessage request) throws Rejected {
        boolean valid;
        try {
            valid = new ProtectedPKIMessage(new GeneralPKIMessage(request))
                    .verify(new JcaContentVerifierProviderBuilder().setProvider("BC").build(ra.keys.systemCert));
        } catch (Exception e) {
            valid = false;
        }
        if (!valid) {
            throw new Rejected(CMP_BAD_MESSAGE, "the protection doesn't verify with the system certificate");
        }
        if (!new GeneralName(GeneralName.uniformResourceIdentifier, ra.systemFlag).equals(request.getHeader().getSender())) {
            throw new Rejected(CMP_BAD_MESSAGE, "the sender is not the system " + ra.systemFlag);
        }
        PKIFreeText text = request.getHeader().getFreeText();
        JSONObject freeText = text == null || text.size() == 0 ? null : JSON.parseObject(text.getStringAt(0).getString());
        if (freeText == null || !RaStore.sn(ra.keys.systemCert).equals(freeText.getString("signSn"))) {
            throw new Rejected(CMP_BAD_MESSAGE, "the free text's signSn doesn't name the system certificate");
        }
        return freeText;
    }

    /** The transaction whose random the request's recipient nonce carries. */
    private RaStore.Transaction transaction(PKIHeader header, String transId) throws Rejected {
        RaStore.Transaction tx = ra.store.transactions.get(transId);
        if (tx == null || header.getRecipNonce() == null || !Arrays.equals(tx.random, header.getRecipNonce().getOctets())) {
            throw new Rejected(CMP_BAD_NONCE, "the recipient nonce is not the random given for transaction " + transId);
        }
        return tx;
    }

    /** cr, kur or krr: issues the certificates and returns the cp, kup or krp content. */
    private ASN1Encodable certRequest(PKIMessage request, String transId, JSONObject freeText) throws Exception {
        int type = request.getBody().getType();
        RaStore.Transaction tx = transaction(request.getHeader(), transId);
        String applyNo = freeText.getString("applyNo");
        RaStore.Apply apply = applyNo == null ? null : ra.store.applies.get(applyNo);
        if (apply == null) {
            throw new Rejected(CMP_APPLY_NOT_FOUND, "no application " + applyNo);
        }
        int applyType = type == PKIBody.TYPE_CERT_REQ ? RaStore.APPLY_ISSUE
                : type == PKIBody.TYPE_KEY_UPDATE_REQ ? RaStore.APPLY_UPDATE : RaStore.APPLY_RECOVERY;
        if (apply.applyType != applyType) {
            throw new Rejected(CMP_APPLY_STATE, "application " + applyNo + " is of type " + apply.applyType
                    + ", this request needs type " + applyType);
        }
        if (apply.status != RaStore.STATUS_APPROVED) {
            throw new Rejected(CMP_APPLY_STATE, "application " + applyNo + " is not approved (status " + apply.status + ")");
        }
        JSONObject codes = freeText.getJSONObject("doubleCode");
        if (codes == null || apply.refCode == null || !apply.refCode.equals(codes.getString("refCode"))
                || apply.authCode == null || !apply.authCode.equals(codes.getString("authCode"))) {
            throw new Rejected(CMP_BAD_CODES, "wrong reference or authorization code for application " + applyNo);
        }
        RaStore.Cert old = apply.target;
        if (type == PKIBody.TYPE_KEY_RECOVERY_REQ && (old == null || old.encKey == null)) {
            throw new Rejected(CMP_APPLY_STATE, "application " + applyNo + " names no certificate with an encryption key");
        }
        CertRequest certRequest = ((CertReqMessages) request.getBody().getContent()).toCertReqMsgArray()[0].getCertReq();
        SubjectPublicKeyInfo keyInfo = certRequest.getCertTemplate().getPublicKey();
        PublicKey publicKey = keyInfo == null ? null : BouncyCastleProvider.getPublicKey(keyInfo);
        if (publicKey == null) {
            throw new Rejected(CMP_BAD_REQUEST, "the certificate template holds no usable public key");
        }
        long certReqId = certRequest.getCertReqId().getValue().longValue();

        RaStore.Cert cert = new RaStore.Cert();
        cert.user = apply.user;
        cert.template = apply.template != null ? apply.template : old.template;
        String dn = apply.certDn != null ? apply.certDn
                : X500Name.getInstance(old.signCert.getSubjectX500Principal().getEncoded()).toString();
        int days = apply.certValidity > 0 ? apply.certValidity : cert.template.validity;
        cert.signCert = ra.keys.issue(dn, publicKey, days, true);
        PKIStatusInfo accepted = new PKIStatusInfo(PKIStatus.granted);
        ASN1Encodable content;
        if (type == PKIBody.TYPE_KEY_RECOVERY_REQ) {
            cert.encCert = old.encCert;
            cert.encKey = old.encKey;
            CertifiedKeyPair history = new CertifiedKeyPair(new CertOrEncCert(cmp(old.encCert)),
                    encrypt(old.encKey, publicKey), null);
            content = KeyRecRepContent.getInstance(new DERSequence(new ASN1Encodable[]{accepted,
                    new DERTaggedObject(true, 0, cmp(cert.signCert)), new DERTaggedObject(true, 2, new DERSequence(history))}));
        } else {
            CertResponse sign = new CertResponse(new ASN1Integer(certReqId), accepted,
                    new CertifiedKeyPair(new CertOrEncCert(cmp(cert.signCert))), null);
            if (cert.template.dual) {
                KeyPair encKeys = ra.keys.newKeyPair();
                cert.encCert = ra.keys.issue(dn, encKeys.getPublic(), days, false);
                cert.encKey = encKeys.getPrivate();
                EncryptedValue encKey = encrypt(cert.encKey, publicKey);
                CertResponse enc = new CertResponse(new ASN1Integer(-1), accepted,
                        new CertifiedKeyPair(new CertOrEncCert(cmp(cert.encCert)), encKey, null),
                        new DEROctetString(Base64.encode(encKey.getEncoded())));
                content = new CertRepMessage(null, new CertResponse[]{sign, enc});
            } else {
                content = new CertRepMessage(null, new CertResponse[]{sign});
            }
        }
        if (old != null) {
            old.status = RaStore.CERT_REPLACED;
            tx.replaced = old;
        }
        ra.store.certs.put(cert.signSn(), cert);
        tx.apply = apply;
        tx.certReqId = certReqId;
        tx.cert = cert;
        tx.keyFormat = freeText.getInteger("keyFormat");
        apply.status = RaStore.STATUS_CERT_MADE;
        return content;
    }

    /** certConf: the application of the answered request is done. */
    private void confirm(PKIMessage request, String transId, JSONObject freeText) throws Rejected {
        RaStore.Transaction tx = transaction(request.getHeader(), transId);
        CertStatus[] statuses = ((CertConfirmContent) request.getBody().getContent()).toCertStatusArray();
        if (tx.cert == null || statuses.length != 1 || statuses[0].getCertReqId().getValue().longValue() != tx.certReqId
                || !Arrays.equals(statuses[0].getCertHash().getOctets(), transId.getBytes(StandardCharsets.UTF_8))
                || !tx.apply.applyNo.equals(freeText.getString("applyNo"))) {
            throw new Rejected(CMP_BAD_CONFIRM, "the confirmation matches no certificate answered in transaction " + transId);
        }
        tx.apply.status = RaStore.STATUS_DONE;
        ra.store.transactions.remove(transId);
    }

    /**
     * error: the caller refused what the RA answered. The application fails with the error text,
     * the new certificate is revoked and one it was to replace is valid again.
     */
    private void error(PKIMessage request, String transId) throws Rejected {
        RaStore.Transaction tx = transaction(request.getHeader(), transId);
        if (tx.apply == null) {
            throw new Rejected(CMP_BAD_CONFIRM, "no certificate was answered in transaction " + transId);
        }
        PKIFreeText details = ((ErrorMsgContent) request.getBody().getContent()).getErrorDetails();
        tx.apply.status = RaStore.STATUS_FAILED;
        tx.apply.failReason = details == null || details.size() == 0 ? "" : details.getStringAt(0).getString();
        tx.cert.status = RaStore.CERT_REVOKED;
        if (tx.replaced != null) {
            tx.replaced.status = RaStore.CERT_VALID;
        }
        ra.store.transactions.remove(transId);
    }

    /**
     * Encrypts a private key (PKCS#8) with a fresh symmetric key (SM4 for an SM2 key, else AES, both
     * CBC) and that key to the given public key: RSA/PKCS#1, SM2 encryption or ECIES.
     */
    private EncryptedValue encrypt(PrivateKey key, PublicKey to) throws Exception {
        boolean rsa = to instanceof RSAPublicKey;
        boolean sm2 = !rsa && GMObjectIdentifiers.sm2p256v1.equals(
                SubjectPublicKeyInfo.getInstance(to.getEncoded()).getAlgorithm().getParameters());
        KeyGenerator generator = KeyGenerator.getInstance(sm2 ? "SM4" : "AES", "BC");
        generator.init(128, random);
        SecretKey symmetricKey = generator.generateKey();
        Cipher cipher = Cipher.getInstance(sm2 ? "SM4/CBC/PKCS5Padding" : "AES/CBC/PKCS5Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, symmetricKey, random);
        byte[] value = cipher.doFinal(key.getEncoded());
        AlgorithmIdentifier symmAlg = new AlgorithmIdentifier(sm2 ? GMObjectIdentifiers.sms4_cbc
                : NISTObjectIdentifiers.id_aes128_CBC, new DEROctetString(cipher.getIV()));
        Cipher wrap = Cipher.getInstance(rsa ? "RSA/ECB/PKCS1Padding" : sm2 ? "SM2" : "ECIES", "BC");
        wrap.init(Cipher.ENCRYPT_MODE, to, random);
        AlgorithmIdentifier keyAlg = rsa ? new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE)
                : new AlgorithmIdentifier(sm2 ? GMObjectIdentifiers.sm2encrypt : ECIES);
        return new EncryptedValue(null, symmAlg, new DERBitString(wrap.doFinal(symmetricKey.getEncoded())), keyAlg,
                null, new DERBitString(value));
    }

    private static CMPCertificate cmp(X509Certificate cert) throws Exception {
        return new CMPCertificate(Certificate.getInstance(cert.getEncoded()));
    }

    /**
     * The RA's answer to a request with this header, protected by the RA's signing key with the RA
     * and CA certificates as extraCerts. As RFC 4210 has it, the sender nonce is a fresh one of the
     * RA's and the recipient nonce is the request's sender nonce.
     */
    private byte[] reply(PKIHeader request, int type, ASN1Encodable content) throws Exception {
        ProtectedPKIMessageBuilder builder = new ProtectedPKIMessageBuilder(request.getPvno().getValue().intValue(),
                new GeneralName(X500Name.getInstance(ra.keys.raCert.getSubjectX500Principal().getEncoded())),
                request.getSender());
        byte[] nonce = request.getSenderNonce() == null ? null : request.getSenderNonce().getOctets();
        byte[] own = new byte[16];
        random.nextBytes(own);
        builder.setTransactionID(request.getTransactionID().getOctets()).setSenderNonce(own).setRecipNonce(nonce)
                .setMessageTime(new Date()).setBody(new PKIBody(type, content))
                .addCMPCertificate(new X509CertificateHolder(ra.keys.raCert.getEncoded()))
                .addCMPCertificate(new X509CertificateHolder(ra.keys.caCert.getEncoded()));
        return builder.build(new JcaContentSignerBuilder(ra.keys.sigAlgName()).setProvider("BC")
                .build(ra.keys.raKeys.getPrivate())).toASN1Structure().getEncoded();
    }
}
