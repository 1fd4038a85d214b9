/*
 * Runs the SDK's user, template and certificate-application calls against an RA that
 * StandInRaSupport starts in-process with RSA keys, over plain HTTP. The start hook starts that
 * RA, which also constructs an SDKService on the RA's files, and every test then goes through the
 * one SDKService and its static config. The tests share that RA, so each one registers a fresh
 * licence number from a shared counter rather than reusing a user. The helpers chain from
 * registration to an issue application, and from there to reading the application back or checking
 * it. Two tests swap the config's private key or system flag and put it back in a finally block,
 * so later tests still reach the RA.
 */
package com.ralvalor.ra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralvalor.ra.bean.ApplyRep;
import com.ralvalor.ra.bean.BaseCertApply;
import com.ralvalor.ra.bean.CertApplyInfo;
import com.ralvalor.ra.bean.CheckApply;
import com.ralvalor.ra.bean.DoubleCode;
import com.ralvalor.ra.bean.EditCertApplyInfo;
import com.ralvalor.ra.bean.EditIssueApplyInfo;
import com.ralvalor.ra.bean.IssueApply;
import com.ralvalor.ra.bean.IssueApplyInfo;
import com.ralvalor.ra.bean.OrganUser;
import com.ralvalor.ra.bean.PersonUser;
import com.ralvalor.ra.bean.Result;
import com.ralvalor.ra.bean.TemplateInfo;
import com.ralvalor.ra.bean.UserInfo;

/** Users, templates and issue applications against the stand-in RA over HTTP. */
public class OpenApiJobsTest {

    /**
     * The counter is incremented before each use, so the first suffix is 101. Appended to a fixed
     * prefix, it gives every user registered by this class its own licence number on the shared
     * RA.
     */
    private static final AtomicInteger NUMBER = new AtomicInteger(100);
    private static StandInRaSupport ra;
    private static SDKService sdk;

    @BeforeClass
    public static void start() throws Exception {
        // The one-argument constructor starts the RA without TLS and calls use(), which constructs
        // an SDKService on the RA's key and trust files. SDKService's config is static, so the SDK
        // fetched next talks to this RA.
        ra = new StandInRaSupport("RSA");
        sdk = SDKService.getInstance();
    }

    @AfterClass
    public static void stop() {
        // The static config keeps pointing at this RA after it stops. A later test class must
        // start its own SDK before it makes any calls.
        ra.stop();
    }

    /** Registers a person (type 1) with ID card licence type 1 and a fresh number; returns the number. */
    private static String register(String name) {
        // For example, the first call gives the prefix followed by 101 and the next gives the
        // prefix followed by 102. The registration line below fails the test at once if the RA
        // refuses the user.
        String number = "11010119900101" + NUMBER.incrementAndGet();
        assertTrue(sdk.registUser(1, person(name, number)).isSuccess());
        return number;
    }

    private static UserInfo person(String name, String number) {
        PersonUser person = new PersonUser();
        person.setUserName(name);
        person.setLicenseType(1);
        person.setLicenseNumber(number);
        UserInfo info = new UserInfo();
        info.setPersonUser(person);
        return info;
    }

    /** The number of a template with that check strategy (1: needs a check, 0: doesn't). */
    @SuppressWarnings("unchecked")
    private static String template(int checkStrategy) {
        // Walks the system's templates in order and returns the first whose check strategy
        // matches. The template-list test expects one template with each strategy, so 0 and 1 each
        // find one.
        for (TemplateInfo t : (List<TemplateInfo>) sdk.getTemplateInfoList(SDKService.config.getSystemFlag()).getInfo()) {
            if (t.getCheckStrategy() == checkStrategy) {
                return t.getTempNo();
            }
        }
        // Thrown as an AssertionError so JUnit reports a missing template as a test failure.
        throw new AssertionError("no template with check strategy " + checkStrategy);
    }

    /**
     * Applies as a person (user type 1, licence type 1) on the first template with the given check
     * strategy. Most callers pass null for the DN and the validity; one test passes values and
     * reads them back. The RA's error message becomes the assertion message, so a refusal shows
     * why.
     */
    private static ApplyRep issue(String number, int checkStrategy, String dn, Integer validity) {
        IssueApply apply = new IssueApply();
        apply.setUserType(1);
        apply.setLicenseType(1);
        apply.setLicenseNumber(number);
        apply.setTempNo(template(checkStrategy));
        apply.setCertDn(dn);
        apply.setCertValidity(validity);
        apply.setApplyReason("new staff");
        Result result = sdk.startIssueUserCertApply(apply);
        assertTrue(String.valueOf(result.getErrorMsg()), result.isSuccess());
        return (ApplyRep) result.getInfo();
    }

    private static IssueApplyInfo issueInfo(String applyNo) {
        // User type 1 must match the application's user; the application test shows that type 3 is
        // refused with 30001.
        Result result = sdk.getUserCertApplyInfo(1, applyNo);
        assertTrue(String.valueOf(result.getErrorMsg()), result.isSuccess());
        return ((CertApplyInfo) result.getInfo()).getIssueApplyInfo();
    }

    private static CheckApply check(boolean pass, String info) {
        CheckApply check = new CheckApply();
        check.setPass(pass);
        check.setCheckInfo(info);
        return check;
    }

    /**
     * A refusal must carry no info as well as the expected code, so a failed call that still
     * returns data fails the test.
     */
    private static void assertError(int code, Result result) {
        assertFalse(result.isSuccess());
        assertEquals(code, result.getErrorMsg().getErrorCode());
        assertNull(result.getInfo());
    }

    @Test
    public void registUserKeepsTheUserAndRefusesASecondRegistration() {
        String number = register("Zhang San");
        // A second registration of the same licence number under another name is refused with
        // 30005. The read-back then shows that the first name was kept.
        assertError(30005, sdk.registUser(1, person("Li Si", number)));
        assertEquals("Zhang San", ((UserInfo) sdk.getUserInfo(1, 1, number).getInfo()).getPersonUser().getUserName());
    }

    @Test
    public void getUserInfoReadsTheUserOfThatTypeAndLicence() {
        // Registers an organisation (user type 2, licence type 3) to show that reads are keyed on
        // user type, licence type and number together.
        OrganUser organ = new OrganUser();
        organ.setUserName("Acme Ltd");
        organ.setLicenseType(3);
        organ.setLicenseNumber("91110000" + NUMBER.incrementAndGet());
        UserInfo info = new UserInfo();
        info.setOrganUser(organ);
        assertTrue(sdk.registUser(2, info).isSuccess());

        Result result = sdk.getUserInfo(2, 3, organ.getLicenseNumber());
        UserInfo read = (UserInfo) result.getInfo();
        assertEquals("Acme Ltd", read.getOrganUser().getUserName());
        assertEquals(Integer.valueOf(3), read.getOrganUser().getLicenseType());
        assertEquals(organ.getLicenseNumber(), read.getOrganUser().getLicenseNumber());
        // The read user carries the system flag from the SDK config, and its person part stays
        // empty.
        assertEquals(SDKService.config.getSystemFlag(), read.getSystemFlag());
        assertNull(read.getPersonUser());
    }

    @Test
    public void updateUserInfoReplacesTheUsersData() {
        String number = register("Wang Wu");
        assertTrue(sdk.updateUserInfo(1, 1, number, person("Wang Wu Jr", number)).isSuccess());
        assertEquals("Wang Wu Jr", ((UserInfo) sdk.getUserInfo(1, 1, number).getInfo()).getPersonUser().getUserName());
    }

    @Test
    public void updateUserStatusShowsInTheUsersApplication() {
        String number = register("Zhao Liu");
        String applyNo = issue(number, 1, null, null).getApplyNo();
        // The status is read through the application rather than the user record. The application
        // must therefore reflect the user's current status, as the second read after the update
        // shows.
        assertEquals(Integer.valueOf(1), issueInfo(applyNo).getUserStatus());
        assertTrue(sdk.updateUserStatus(1, 1, number, 2).isSuccess());
        assertEquals(Integer.valueOf(2), issueInfo(applyNo).getUserStatus());
    }

    @Test
    public void getRASystemBaseDnReadsTheRasBaseDn() {
        // ra.ra is the RA object inside the support class; the SDK must return that RA's base DN
        // unchanged.
        assertEquals(ra.ra.baseDn, sdk.getRASystemBaseDn().getInfo());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getTemplateInfoListListsTheTemplatesOfTheSystem() {
        List<TemplateInfo> templates = (List<TemplateInfo>) sdk.getTemplateInfoList(SDKService.config.getSystemFlag()).getInfo();
        assertEquals(2, templates.size());
        // The two check strategies must add up to 1, which is what one checked and one unchecked
        // template give. template() depends on that pair.
        assertEquals(1, templates.get(0).getCheckStrategy() + templates.get(1).getCheckStrategy());
        for (TemplateInfo t : templates) {
            assertNotNull(t.getTempNo());
            assertEquals(Integer.valueOf(2048), t.getKeyLength());
            assertEquals("SHA256withRSA", t.getSignAlg());
            assertTrue(t.getTempCertValidity() > 0);
            // Each template's base DN must end with the RA's own base DN.
            assertTrue(t.getBaseDn().endsWith(ra.ra.baseDn));
        }
    }

    @Test
    public void startIssueUserCertApplyGivesCodesOnlyWithoutACheck() {
        String number = register("Sun Qi");
        // With strategy 0 the application needs no check, and the reference and authorization
        // codes come back at once.
        ApplyRep direct = issue(number, 0, null, null);
        assertFalse(direct.getNeedCheck());
        assertNotNull(direct.getDoubleCode().getRefCode());
        assertNotNull(direct.getDoubleCode().getAuthCode());
        // The same user can apply again. The checked application returns no codes and gets a
        // number different from the first.
        ApplyRep checked = issue(number, 1, null, null);
        assertTrue(checked.getNeedCheck());
        assertNull(checked.getDoubleCode());
        assertFalse(checked.getApplyNo().equals(direct.getApplyNo()));
    }

    @Test
    public void checkUserCertApplyApprovesWithFreshCodes() {
        String applyNo = issue(register("Zhou Ba"), 1, null, null).getApplyNo();
        // Approving a checked application returns the codes. The query afterwards must show status
        // 2 and the same two codes.
        Result result = sdk.checkUserCertApply(1, applyNo, check(true, "documents seen"));
        DoubleCode codes = (DoubleCode) result.getInfo();
        assertNotNull(codes.getAuthCode());
        BaseCertApply base = (BaseCertApply) sdk.baseCertApplyQuery(applyNo).getInfo();
        assertEquals(Integer.valueOf(2), base.getApplyStatus());
        assertEquals(codes.getRefCode(), base.getDoubleCode().getRefCode());
        assertEquals(codes.getAuthCode(), base.getDoubleCode().getAuthCode());
    }

    @Test
    public void getUserCertApplyInfoReadsTheApplicationUserAndTemplate() {
        String number = register("Wu Jiu");
        // The DN and a validity of 100 are supplied here so the read-back can compare them
        // exactly.
        String applyNo = issue(number, 1, "CN=Wu Jiu,O=Acme,C=CN", 100).getApplyNo();
        IssueApplyInfo info = issueInfo(applyNo);
        assertEquals("CN=Wu Jiu,O=Acme,C=CN", info.getCertDn());
        assertEquals(Integer.valueOf(100), info.getCertValidity());
        assertEquals("new staff", info.getApplyReason());
        assertEquals(Integer.valueOf(1), info.getApplyStatus());
        assertEquals(template(1), info.getTempNo());
        assertEquals("RSA", info.getKeyAlg());
        assertEquals("Wu Jiu", info.getUserName());
        assertEquals(number, info.getLicenseNumber());
        assertEquals(Integer.valueOf(1), info.getUserType());
        // The creation time must be a four-digit year and two-digit month, day, hour, minute and
        // second, joined by dashes, a space and colons.
        assertTrue(info.getGmtCreate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertError(30001, sdk.getUserCertApplyInfo(3, applyNo));
    }

    @Test
    public void baseCertApplyQueryReadsStatusAndCodes() {
        // An application on an unchecked template is already at status 2 when queried, with the
        // codes it returned and no fail reason.
        ApplyRep rep = issue(register("Zheng Shi"), 0, null, null);
        BaseCertApply base = (BaseCertApply) sdk.baseCertApplyQuery(rep.getApplyNo()).getInfo();
        assertEquals(Integer.valueOf(2), base.getApplyStatus());
        assertEquals(rep.getDoubleCode().getRefCode(), base.getDoubleCode().getRefCode());
        assertEquals(rep.getDoubleCode().getAuthCode(), base.getDoubleCode().getAuthCode());
        assertNull(base.getFailReason());
    }

    @Test
    public void editUserCertApplyInfoChangesTheApplication() {
        String applyNo = issue(register("Feng Yi"), 1, null, null).getApplyNo();
        EditIssueApplyInfo edit = new EditIssueApplyInfo();
        edit.setCertDn("CN=Feng Yi,OU=Sales,O=Acme,C=CN");
        edit.setCertValidity(30);
        edit.setApplyReason("moved to sales");
        EditCertApplyInfo body = new EditCertApplyInfo();
        body.setEditIssueApplyInfo(edit);
        // Only the DN, validity and reason are set in the edit. The read-back shows the RA stored
        // all three.
        assertTrue(sdk.editUserCertApplyInfo(1, applyNo, body).isSuccess());
        IssueApplyInfo info = issueInfo(applyNo);
        assertEquals("CN=Feng Yi,OU=Sales,O=Acme,C=CN", info.getCertDn());
        assertEquals(Integer.valueOf(30), info.getCertValidity());
        assertEquals("moved to sales", info.getApplyReason());
    }

    @Test
    public void unknownUserIsAnError() {
        // A licence number that was never registered is refused with 30004.
        assertError(30004, sdk.getUserInfo(1, 1, "no-such-number"));
    }

    @Test
    public void rejectedCheckKeepsTheReasonAndEndsTheCheck() {
        String applyNo = issue(register("Chen Er"), 1, null, null).getApplyNo();
        // A rejection still succeeds, but it returns no codes.
        Result result = sdk.checkUserCertApply(1, applyNo, check(false, "licence expired"));
        assertTrue(result.isSuccess());
        assertNull(result.getInfo());
        BaseCertApply base = (BaseCertApply) sdk.baseCertApplyQuery(applyNo).getInfo();
        // The application moves to status 3 and keeps the rejection text as its fail reason. A
        // second check on it is refused with 30008.
        assertEquals(Integer.valueOf(3), base.getApplyStatus());
        assertEquals("licence expired", base.getFailReason());
        assertNull(base.getDoubleCode());
        assertError(30008, sdk.checkUserCertApply(1, applyNo, check(true, "again")));
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefused() throws Exception {
        // A freshly generated RSA key replaces the config's signing key, so the requests no longer
        // match the system certificate the RA holds, and the RA refuses them with 30003.
        PrivateKey own = SDKService.config.getPrivateKey();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        SDKService.config.setPrivateKey(generator.generateKeyPair().getPrivate());
        try {
            assertError(30003, sdk.getRASystemBaseDn());
        } finally {
            SDKService.config.setPrivateKey(own);
        }
    }

    @Test
    public void wrongSystemFlagIsRefused() {
        // An unknown system flag is refused with 30002. The flag is restored in the finally block
        // for the same reason as the key above.
        String own = SDKService.config.getSystemFlag();
        SDKService.config.setSystemFlag("SYS-UNKNOWN");
        try {
            assertError(30002, sdk.getRASystemBaseDn());
        } finally {
            SDKService.config.setSystemFlag(own);
        }
    }
}
