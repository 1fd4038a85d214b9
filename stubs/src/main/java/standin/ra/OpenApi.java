/*
 * Part of the stand-in RA server (see StandInRa), a replacement for the real RA server: the open
 * API under /ra-openapi/v1/ra-openapi/ (users, templates, applications and certificate queries).
 * Every request's system flag and signature are checked first (StandInRa.checkRequest); every
 * answer is computed from what was sent and what RaStore holds.
 */
package standin.ra;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.util.encoders.Base64;

import static standin.ra.RaStore.*;
import static standin.ra.StandInRa.*;

public class OpenApi implements HttpHandler {

    private static final long DAY = 24L * 3600 * 1000;
    /** The user slot of UserInfo for user types 1, 2 and 3. */
    private static final String[] USER_SLOTS = {null, "personUser", "organUser", "deviceUser"};

    private final StandInRa ra;
    private final RaStore store;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger sequence = new AtomicInteger();

    public OpenApi(StandInRa ra) {
        this.ra = ra;
        this.store = ra.store;
    }

    /** A failed request: answered with this HTTP status and error code. */
    static class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readBody(exchange);
            String rawPath = exchange.getRequestURI().getRawPath();
            if (!ra.checkRequest(exchange, URLDecoder.decode(rawPath.substring(PREFIX.length()), "UTF-8"), body)) {
                return;
            }
            String[] s = rawPath.substring((PREFIX + "/v1/ra-openapi/").length()).split("/");
            for (int i = 0; i < s.length; i++) {
                s[i] = URLDecoder.decode(s[i], "UTF-8");
            }
            route(exchange, exchange.getRequestMethod(), s, new String(body, StandardCharsets.UTF_8));
        } catch (Fail f) {
            sendError(exchange, f.status, f.code, f.getMessage());
        } catch (Exception e) {
            sendError(exchange, 500, ERR_INTERNAL, "stand-in RA internal error: " + e);
        }
    }

    private void route(HttpExchange ex, String method, String[] s, String body) throws Exception {
        int n = s.length;
        String what = s[0];
        if ("GET".equals(method)) {
            if ("user".equals(what) && n == 4) {
                sendJson(ex, userJson(user(s[1], s[2], s[3])));
            } else if ("user".equals(what) && n == 2) {
                sendJson(ex, userJson(cert(s[1]).user));
            } else if ("apply".equals(what) && n == 2 && "baseDn".equals(s[1])) {
                sendText(ex, ra.baseDn);
            } else if ("apply".equals(what) && n == 3 && "template".equals(s[1])) {
                sendJson(ex, templates(s[2]));
            } else if ("apply".equals(what) && n == 3) {
                sendJson(ex, applyInfo(apply(s[2], number(s[1]))));
            } else if ("apply".equals(what) && n == 2) {
                sendJson(ex, baseApply(apply(s[1], null)));
            } else if ("cert".equals(what) && n == 3 && "file".equals(s[1])) {
                sendBytes(ex, certWithSn(cert(s[2]), s[2]).getEncoded(), "application/pkix-cert");
            } else if ("cert".equals(what) && n == 3 && "base64".equals(s[1])) {
                sendJson(ex, certStr(cert(s[2])));
            } else if ("cert".equals(what) && n == 4) {
                sendJson(ex, userCerts(user(s[1], s[2], s[3])));
            } else if ("cert".equals(what) && n == 2) {
                sendJson(ex, certBaseInfo(cert(s[1]), s[1]));
            } else {
                throw unknownPath(method, s);
            }
        } else if ("POST".equals(method)) {
            if ("user".equals(what) && n == 2) {
                registerUser(number(s[1]), json(body));
                sendBytes(ex, new byte[0], "application/json");
            } else if ("apply".equals(what) && n == 2) {
                sendJson(ex, newApply(s[1], json(body)));
            } else {
                throw unknownPath(method, s);
            }
        } else if ("PUT".equals(method)) {
            if ("user".equals(what) && n == 4) {
                updateUser(user(s[1], s[2], s[3]), json(body));
                sendBytes(ex, new byte[0], "application/json");
            } else if ("user".equals(what) && n == 5) {
                user(s[1], s[2], s[3]).userStatus = number(s[4]);
                sendBytes(ex, new byte[0], "application/json");
            } else if ("apply".equals(what) && n == 4 && "check".equals(s[1])) {
                Object codes = check(apply(s[3], number(s[2])), json(body));
                sendBytes(ex, codes == null ? new byte[0] : JSON.toJSONBytes(codes), "application/json;charset=UTF-8");
            } else if ("apply".equals(what) && n == 3) {
                edit(apply(s[2], number(s[1])), json(body));
                sendBytes(ex, new byte[0], "application/json");
            } else {
                throw unknownPath(method, s);
            }
        } else {
            throw unknownPath(method, s);
        }
    }

    // ------------------------------------------------------------------ users

    private void registerUser(int userType, JSONObject info) {
        JSONObject slot = userSlot(userType, info);
        User user = new User();
        user.userType = userType;
        user.licenseType = slot.getIntValue("licenseType");
        user.licenseNumber = slot.getString("licenseNumber");
        info.put("systemFlag", ra.systemFlag);
        user.info = info;
        if (store.users.putIfAbsent(user.key(), user) != null) {
            throw new Fail(409, ERR_USER_EXISTS, "user already registered: " + user.key());
        }
    }

    /** Replaces the user's data; its licence may change, as long as it names no other user. */
    private void updateUser(User user, JSONObject info) {
        synchronized (store) {
            JSONObject slot = userSlot(user.userType, info);
            String oldKey = user.key();
            String newKey = userKey(user.userType, slot.getIntValue("licenseType"), slot.getString("licenseNumber"));
            if (!newKey.equals(oldKey) && store.users.containsKey(newKey)) {
                throw new Fail(409, ERR_USER_EXISTS, "user already registered: " + newKey);
            }
            info.put("systemFlag", ra.systemFlag);
            user.info = info;
            user.licenseType = slot.getIntValue("licenseType");
            user.licenseNumber = slot.getString("licenseNumber");
            store.users.remove(oldKey);
            store.users.put(newKey, user);
        }
    }

    /** The personUser, organUser or deviceUser of the body, as the user type says, with its licence. */
    private static JSONObject userSlot(int userType, JSONObject info) {
        if (userType < 1 || userType > 3) {
            throw new Fail(400, ERR_BAD_REQUEST, "user type must be 1, 2 or 3: " + userType);
        }
        JSONObject slot = info.getJSONObject(USER_SLOTS[userType]);
        if (slot == null || slot.getInteger("licenseType") == null || blank(slot.getString("licenseNumber"))) {
            throw new Fail(400, ERR_BAD_REQUEST, "the body has no " + USER_SLOTS[userType] + " with licenseType and licenseNumber");
        }
        return slot;
    }

    private User user(String userType, String licenseType, String licenseNumber) {
        User user = store.users.get(userKey(number(userType), number(licenseType), licenseNumber));
        if (user == null) {
            throw new Fail(404, ERR_USER_NOT_FOUND, "no user " + userType + "/" + licenseType + "/" + licenseNumber);
        }
        return user;
    }

    private static JSONObject userJson(User user) {
        JSONObject json = (JSONObject) user.info.clone();
        json.put("userStatus", user.userStatus);
        return json;
    }

    private static String userName(User user) {
        return user.info.getJSONObject(USER_SLOTS[user.userType]).getString("userName");
    }

    // ------------------------------------------------------------------ templates

    private JSONArray templates(String systemFlag) {
        if (!ra.systemFlag.equals(systemFlag)) {
            throw new Fail(404, ERR_TEMPLATE_NOT_FOUND, "no templates for system flag " + systemFlag);
        }
        JSONArray list = new JSONArray();
        for (Template t : new TreeMap<String, Template>(store.templates).values()) {
            JSONObject json = new JSONObject(true);
            json.put("tempNo", t.tempNo);
            json.put("keyLength", t.keyLength);
            json.put("signAlg", t.signAlg);
            json.put("tempCertValidity", t.validity);
            json.put("baseDn", t.baseDn);
            json.put("checkStrategy", t.checkStrategy);
            list.add(json);
        }
        return list;
    }

    // ------------------------------------------------------------------ applications

    /** POST apply/issue, update, revoke, recovery or freeze: a new application, answered as ApplyRep. */
    private JSONObject newApply(String kind, JSONObject req) {
        Apply apply = new Apply();
        apply.applyReason = req.getString("applyReason");
        if ("issue".equals(kind)) {
            apply.applyType = APPLY_ISSUE;
            apply.user = store.users.get(userKey(req.getIntValue("userType"), req.getIntValue("licenseType"),
                    req.getString("licenseNumber")));
            if (apply.user == null) {
                throw new Fail(404, ERR_USER_NOT_FOUND, "no user " + req.getInteger("userType") + "/"
                        + req.getInteger("licenseType") + "/" + req.getString("licenseNumber"));
            }
            apply.template = store.templates.get(String.valueOf(req.getString("tempNo")));
            if (apply.template == null) {
                throw new Fail(404, ERR_TEMPLATE_NOT_FOUND, "no template " + req.getString("tempNo"));
            }
            apply.certDn = blank(req.getString("certDn"))
                    ? "CN=" + userName(apply.user) + "," + apply.template.baseDn : req.getString("certDn");
            apply.certValidity = req.getInteger("certValidity") != null ? req.getIntValue("certValidity") : apply.template.validity;
        } else {
            Cert cert = store.certs.get(String.valueOf(req.getString("signSn")).toLowerCase());
            if (cert == null) {
                throw new Fail(404, ERR_CERT_NOT_FOUND, "no certificate with signing serial " + req.getString("signSn"));
            }
            apply.target = cert;
            apply.user = cert.user;
            apply.template = cert.template;
            apply.certDn = dn(cert.signCert);
            apply.certValidity = validityDays(cert.signCert);
            if ("update".equals(kind)) {
                apply.applyType = APPLY_UPDATE;
                apply.certDn = blank(req.getString("certDn")) ? apply.certDn : req.getString("certDn");
                apply.certValidity = req.getInteger("certValidity") != null ? req.getIntValue("certValidity") : apply.certValidity;
                apply.updateKey = req.getBoolean("updateKey");
                apply.updateValidity = req.getBoolean("updateValidity");
            } else if ("revoke".equals(kind)) {
                apply.applyType = APPLY_REVOKE;
                apply.revokeReason = req.getInteger("revokeReason");
            } else if ("recovery".equals(kind)) {
                apply.applyType = APPLY_RECOVERY;
                if (cert.encCert == null) {
                    throw new Fail(409, ERR_APPLY_STATE, "certificate " + cert.signSn() + " has no encryption key to recover");
                }
            } else if ("freeze".equals(kind)) {
                Boolean freeze = req.getBoolean("freeze");
                if (freeze == null) {
                    throw new Fail(400, ERR_BAD_REQUEST, "freeze must be true or false");
                }
                apply.applyType = freeze ? APPLY_FREEZE : APPLY_UNFREEZE;
            } else {
                throw new Fail(404, ERR_BAD_REQUEST, "unknown application kind: " + kind);
            }
            int needed = apply.applyType == APPLY_UNFREEZE ? CERT_FROZEN : CERT_VALID;
            if (cert.status != needed) {
                throw new Fail(409, ERR_APPLY_STATE, "certificate " + cert.signSn() + " has status " + cert.status
                        + ", the application needs " + needed);
            }
        }
        apply.applyNo = "AP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + sequence.incrementAndGet() % 9000);
        boolean needCheck = apply.template.checkStrategy == 1;
        apply.status = STATUS_WAIT_CHECK;
        if (!needCheck) {
            approve(apply);
        }
        store.applies.put(apply.applyNo, apply);
        JSONObject rep = new JSONObject(true);
        rep.put("applyNo", apply.applyNo);
        rep.put("needCheck", needCheck);
        rep.put("doubleCode", doubleCode(apply));
        return rep;
    }

    /**
     * Approves an application. Issue, update and recovery get fresh double codes for CMP; revoke,
     * freeze and unfreeze are carried out at once and the application is done.
     */
    private void approve(Apply apply) {
        apply.status = STATUS_APPROVED;
        if (apply.applyType == APPLY_ISSUE || apply.applyType == APPLY_UPDATE || apply.applyType == APPLY_RECOVERY) {
            apply.refCode = new BigInteger(48, random).toString(10);
            apply.authCode = new BigInteger(80, random).toString(36).toUpperCase();
            return;
        }
        apply.target.status = apply.applyType == APPLY_REVOKE ? CERT_REVOKED
                : apply.applyType == APPLY_FREEZE ? CERT_FROZEN : CERT_VALID;
        apply.status = STATUS_DONE;
    }

    /** PUT apply/check: approve (answering the double code, if any) or reject (answering nothing). */
    private synchronized JSONObject check(Apply apply, JSONObject req) {
        if (apply.status != STATUS_WAIT_CHECK) {
            throw new Fail(409, ERR_APPLY_STATE, "application " + apply.applyNo + " is not waiting for a check (status " + apply.status + ")");
        }
        Boolean pass = req.getBoolean("pass");
        if (pass == null) {
            throw new Fail(400, ERR_BAD_REQUEST, "pass must be true or false");
        }
        if (pass) {
            approve(apply);
            return doubleCode(apply);
        }
        apply.status = STATUS_REJECTED;
        apply.failReason = req.getString("checkInfo");
        return null;
    }

    /** PUT apply/{type}/{no}: changes the editable fields of an application that has made no certificate yet. */
    private void edit(Apply apply, JSONObject req) {
        if (apply.status != STATUS_WAIT_CHECK && apply.status != STATUS_APPROVED) {
            throw new Fail(409, ERR_APPLY_STATE, "application " + apply.applyNo + " can no longer be edited (status " + apply.status + ")");
        }
        String slot = apply.applyType == APPLY_ISSUE ? "editIssueApplyInfo" : apply.applyType == APPLY_UPDATE
                ? "editUpdateApplyInfo" : apply.applyType == APPLY_REVOKE ? "editRevokeApplyInfo" : null;
        JSONObject e = slot == null ? null : req.getJSONObject(slot);
        if (e == null) {
            throw new Fail(400, ERR_BAD_REQUEST, "no editable form for application type " + apply.applyType + " in the body");
        }
        if (e.getString("applyReason") != null) {
            apply.applyReason = e.getString("applyReason");
        }
        if (!blank(e.getString("certDn")) && apply.applyType != APPLY_REVOKE) {
            apply.certDn = e.getString("certDn");
        }
        if (e.getInteger("certValidity") != null && apply.applyType != APPLY_REVOKE) {
            apply.certValidity = e.getIntValue("certValidity");
        }
        if (apply.applyType == APPLY_UPDATE) {
            apply.updateKey = e.containsKey("updateKey") ? e.getBoolean("updateKey") : apply.updateKey;
            apply.updateValidity = e.containsKey("updateValidity") ? e.getBoolean("updateValidity") : apply.updateValidity;
        }
        if (apply.applyType == APPLY_REVOKE && e.getInteger("revokeReason") != null) {
            apply.revokeReason = e.getInteger("revokeReason");
        }
    }

    /** The application with this number; with a type, it must be of that type. */
    private Apply apply(String applyNo, Integer applyType) {
        Apply apply = store.applies.get(applyNo);
        if (apply == null) {
            throw new Fail(404, ERR_APPLY_NOT_FOUND, "no application " + applyNo);
        }
        if (applyType != null && apply.applyType != applyType) {
            throw new Fail(400, ERR_BAD_REQUEST, "application " + applyNo + " is of type " + apply.applyType + ", not " + applyType);
        }
        return apply;
    }

    private static JSONObject doubleCode(Apply apply) {
        if (apply.refCode == null) {
            return null;
        }
        JSONObject codes = new JSONObject(true);
        codes.put("refCode", apply.refCode);
        codes.put("authCode", apply.authCode);
        return codes;
    }

    private static JSONObject baseApply(Apply apply) {
        JSONObject json = new JSONObject(true);
        json.put("applyStatus", apply.status);
        json.put("doubleCode", doubleCode(apply));
        json.put("failReason", apply.failReason);
        return json;
    }

    /** CertApplyInfo with the slot of the application's type filled. */
    private static JSONObject applyInfo(Apply apply) {
        JSONObject info = new JSONObject(true);
        info.put("applyReason", apply.applyReason);
        info.put("applyStatus", apply.status);
        info.put("certDn", apply.certDn);
        info.put("gmtCreate", time(apply.created));
        info.put("tempName", apply.template.tempName);
        info.put("tempNo", apply.template.tempNo);
        if (apply.applyType == APPLY_ISSUE || apply.applyType == APPLY_UPDATE || apply.applyType == APPLY_RECOVERY) {
            info.put("certValidity", apply.certValidity);
            info.put("privateKeyLength", apply.template.keyLength);
            info.put("signAlg", apply.template.signAlg);
        }
        if (apply.applyType == APPLY_ISSUE || apply.applyType == APPLY_UPDATE) {
            info.put("keyAlg", apply.template.keyAlg);
        }
        if (apply.applyType == APPLY_ISSUE) {
            info.put("userName", userName(apply.user));
            info.put("userType", apply.user.userType);
            info.put("licenseType", apply.user.licenseType);
            info.put("licenseNumber", apply.user.licenseNumber);
            info.put("userStatus", apply.user.userStatus);
        } else {
            Cert cert = apply.target;
            info.put("signSn", cert.signSn());
            info.put("encSn", cert.encCert == null ? null : sn(cert.encCert));
        }
        if (apply.applyType == APPLY_UPDATE) {
            X509Certificate old = apply.target.signCert;
            info.put("effectiveTime", time(old.getNotBefore().getTime()));
            info.put("failureTime", time(old.getNotAfter().getTime()));
            info.put("leftValidity", leftDays(old));
            info.put("updateKey", apply.updateKey);
        }
        if (apply.applyType == APPLY_REVOKE) {
            info.put("revokeReason", apply.revokeReason);
        }
        String[] slots = {null, "issueApplyInfo", "updateApplyInfo", "revokeApplyInfo", "recoveryApplyInfo",
                "freezeApplyInfo", "unfreezeApplyInfo"};
        JSONObject json = new JSONObject();
        json.put(slots[apply.applyType], info);
        return json;
    }

    // ------------------------------------------------------------------ certificates

    /** The certificate whose signing or encryption certificate has this serial. */
    private Cert cert(String sn) {
        Cert cert = store.findCert(sn);
        if (cert == null) {
            throw new Fail(404, ERR_CERT_NOT_FOUND, "no certificate with serial " + sn);
        }
        return cert;
    }

    /** The signing or the encryption certificate of cert, whichever has this serial. */
    private static X509Certificate certWithSn(Cert cert, String sn) {
        return cert.encCert != null && sn(cert.encCert).equalsIgnoreCase(sn) ? cert.encCert : cert.signCert;
    }

    private JSONArray userCerts(User user) {
        List<Cert> certs = new ArrayList<Cert>();
        for (Cert c : store.certs.values()) {
            if (c.user == user) {
                certs.add(c);
            }
        }
        certs.sort((a, b) -> a.signCert.getNotBefore().compareTo(b.signCert.getNotBefore()));
        JSONArray list = new JSONArray();
        for (Cert c : certs) {
            JSONObject json = new JSONObject(true);
            json.put("signSn", c.signSn());
            json.put("encSn", c.encCert == null ? null : sn(c.encCert));
            json.put("certDn", dn(c.signCert));
            json.put("certStatus", c.status);
            json.put("certValidity", validityDays(c.signCert));
            json.put("effectiveTime", time(c.signCert.getNotBefore().getTime()));
            json.put("failureTime", time(c.signCert.getNotAfter().getTime()));
            json.put("leftValidity", leftDays(c.signCert));
            json.put("privateKeyLength", c.template.keyLength);
            json.put("signAlg", c.signCert.getSigAlgName());
            list.add(json);
        }
        return list;
    }

    private static JSONObject certBaseInfo(Cert cert, String sn) {
        X509Certificate x = certWithSn(cert, sn);
        JSONObject json = new JSONObject(true);
        json.put("certSn", sn(x));
        json.put("version", "V" + x.getVersion());
        json.put("issuerDn", X500Name.getInstance(x.getIssuerX500Principal().getEncoded()).toString());
        json.put("subjectDn", dn(x));
        json.put("effectiveTime", time(x.getNotBefore().getTime()));
        json.put("failureTime", time(x.getNotAfter().getTime()));
        json.put("signAlg", x.getSigAlgName());
        json.put("certStatus", cert.status);
        json.put("subjectPublicKeyInfo", Base64.toBase64String(x.getPublicKey().getEncoded()));
        json.put("tempName", cert.template.tempName);
        json.put("tempNo", cert.template.tempNo);
        return json;
    }

    private static JSONObject certStr(Cert cert) throws Exception {
        JSONObject json = new JSONObject(true);
        json.put("signCert", Base64.toBase64String(cert.signCert.getEncoded()));
        json.put("encCert", cert.encCert == null ? null : Base64.toBase64String(cert.encCert.getEncoded()));
        return json;
    }

    // ------------------------------------------------------------------ small helpers

    private static String dn(X509Certificate cert) {
        return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString();
    }

    private static int validityDays(X509Certificate cert) {
        return (int) Math.round((cert.getNotAfter().getTime() - cert.getNotBefore().getTime()) / (double) DAY);
    }

    private static int leftDays(X509Certificate cert) {
        return (int) Math.max(0, (cert.getNotAfter().getTime() - System.currentTimeMillis()) / DAY);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, ERR_BAD_REQUEST, "not a number: " + s);
        }
    }

    private static JSONObject json(String body) {
        try {
            JSONObject json = JSON.parseObject(body);
            if (json != null) {
                return json;
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Fail(400, ERR_BAD_REQUEST, "the body is not a JSON object");
    }

    private static Fail unknownPath(String method, String[] s) {
        return new Fail(404, ERR_BAD_REQUEST, "no such open-API call: " + method + " " + String.join("/", s));
    }
}
