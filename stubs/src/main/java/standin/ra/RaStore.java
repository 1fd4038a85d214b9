/*
 * Part of the stand-in RA server (see StandInRa): a plain replacement for the real RA, which
 * can't be had here. This class holds everything the stand-in knows, in memory: users,
 * templates, applications, issued certificates and CMP transactions.
 */
package standin.ra;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

public class RaStore {

    // -- Application types: 1 to 4 as the library numbers them, 5 and 6 the stand-in's own
    public static final int APPLY_ISSUE = 1;
    public static final int APPLY_UPDATE = 2;
    public static final int APPLY_REVOKE = 3;
    public static final int APPLY_RECOVERY = 4;
    public static final int APPLY_FREEZE = 5;
    public static final int APPLY_UNFREEZE = 6;

    // -- Application status
    public static final int STATUS_WAIT_CHECK = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int STATUS_REJECTED = 3;
    public static final int STATUS_CERT_MADE = 4;
    public static final int STATUS_DONE = 5;
    public static final int STATUS_FAILED = 6;

    // -- Certificate status
    public static final int CERT_VALID = 1;
    public static final int CERT_REVOKED = 2;
    public static final int CERT_FROZEN = 3;
    /** Replaced by an update: no longer the current certificate. */
    public static final int CERT_REPLACED = 4;

    // -- User status
    public static final int USER_NORMAL = 1;

    public static class User {
        public int userType;
        public int licenseType;
        public String licenseNumber;
        /** The user as registered: the UserInfo JSON with personUser, organUser or deviceUser. */
        public JSONObject info;
        public int userStatus = USER_NORMAL;

        public String key() {
            return userKey(userType, licenseType, licenseNumber);
        }
    }

    public static class Template {
        public String tempNo;
        public String tempName;
        /** 1: an application needs a check; 0: it doesn't. */
        public int checkStrategy;
        public String keyAlg;
        public int keyLength;
        public String signAlg;
        public int validity;
        public String baseDn;
        /** True: a signing and an encryption certificate; false: a single signing certificate. */
        public boolean dual;
    }

    public static class Apply {
        public String applyNo;
        public int applyType;
        public int status;
        public User user;
        public Template template;
        public String certDn;
        public int certValidity;
        public String applyReason;
        public String refCode;
        public String authCode;
        public String failReason;
        /** The certificate an update, revoke, recovery or freeze application acts on. */
        public Cert target;
        public Integer revokeReason;
        public Boolean updateKey;
        public Boolean updateValidity;
        public long created = System.currentTimeMillis();
    }

    public static class Cert {
        public X509Certificate signCert;
        public X509Certificate encCert;
        public PrivateKey encKey;
        public User user;
        public Template template;
        public int status = CERT_VALID;

        public String signSn() {
            return sn(signCert);
        }
    }

    /** A CMP transaction: the random given for it and, once a request is answered, what it made. */
    public static class Transaction {
        public byte[] random;
        public Apply apply;
        public long certReqId;
        public Cert cert;
        /** The key format the request's free text names (the library always sends one). */
        public Integer keyFormat;
        /** The certificate an update or recovery replaced, valid again if the caller sends an error. */
        public Cert replaced;
    }

    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    public final Map<String, Template> templates = new ConcurrentHashMap<String, Template>();
    public final Map<String, Apply> applies = new ConcurrentHashMap<String, Apply>();
    /** Issued certificates by the lowercase hex serial of the signing certificate. */
    public final Map<String, Cert> certs = new ConcurrentHashMap<String, Cert>();
    public final Map<String, Transaction> transactions = new ConcurrentHashMap<String, Transaction>();

    public static String userKey(int userType, int licenseType, String licenseNumber) {
        return userType + "/" + licenseType + "/" + licenseNumber;
    }

    /** Lowercase hex serial, as the library writes it. */
    public static String sn(X509Certificate cert) {
        return cert.getSerialNumber().toString(16);
    }

    /** The certificate whose signing or encryption certificate has this serial, or null. */
    public Cert findCert(String sn) {
        Cert cert = certs.get(sn.toLowerCase());
        if (cert != null) {
            return cert;
        }
        for (Cert c : certs.values()) {
            if (c.encCert != null && sn(c.encCert).equalsIgnoreCase(sn)) {
                return c;
            }
        }
        return null;
    }
}
