import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;

import com.ralvalor.ra.bean.ApplyRep;
import com.ralvalor.ra.bean.CheckApply;
import com.ralvalor.ra.bean.DoubleCode;
import com.ralvalor.ra.bean.IssueApply;
import com.ralvalor.ra.bean.PersonUser;
import com.ralvalor.ra.bean.Result;
import com.ralvalor.ra.bean.TemplateInfo;
import com.ralvalor.ra.bean.UserCertReq;
import com.ralvalor.ra.bean.UserInfo;
import com.ralvalor.ra.sdk.SDKService;

/**
 * Example use of the SDK against a running RA (for example the stand-in RA of stubs/):
 * start the SDK, register a user, apply for a certificate, get it with a PKCS#10 request and
 * list the user's certificates.
 *
 * Arguments: port, the folder holding system.p12, system.pwd and trust.p7b, the system flag,
 * and optionally "https".
 */
public class Example {

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        String port = args[0];
        File dir = new File(args[1]);
        String systemFlag = args[2];
        boolean https = args.length > 3 && "https".equals(args[3]);
        String password = new String(Files.readAllBytes(new File(dir, "system.pwd").toPath()), "UTF-8").trim();

        // 1. Start the SDK on the system key and the RA's trust chain
        SDKService sdk = new SDKService("127.0.0.1", port, https, new File(dir, "system.p12").getPath(), password,
                new File(dir, "trust.p7b").getPath(), systemFlag);

        // 2. Register a person and read it back
        String licenseNumber = "ID" + System.currentTimeMillis();
        PersonUser person = new PersonUser();
        person.setUserName("Example User");
        person.setLicenseType(1);
        person.setLicenseNumber(licenseNumber);
        UserInfo userInfo = new UserInfo();
        userInfo.setPersonUser(person);
        print("registUser", sdk.registUser(1, userInfo));
        print("getUserInfo", sdk.getUserInfo(1, 1, licenseNumber));

        // 3. Apply to issue a certificate on the first template, with a check when it needs one
        Result templates = print("getTemplateInfoList", sdk.getTemplateInfoList(systemFlag));
        TemplateInfo template = ((List<TemplateInfo>) templates.getInfo()).get(0);
        IssueApply issueApply = new IssueApply();
        issueApply.setUserType(1);
        issueApply.setLicenseType(1);
        issueApply.setLicenseNumber(licenseNumber);
        issueApply.setTempNo(template.getTempNo());
        issueApply.setCertDn("CN=Example User," + template.getBaseDn());
        issueApply.setCertValidity(365);
        issueApply.setApplyReason("example");
        ApplyRep applyRep = (ApplyRep) print("startIssueUserCertApply", sdk.startIssueUserCertApply(issueApply)).getInfo();
        DoubleCode doubleCode = applyRep.getDoubleCode();
        if (Boolean.TRUE.equals(applyRep.getNeedCheck())) {
            CheckApply checkApply = new CheckApply();
            checkApply.setPass(true);
            checkApply.setCheckInfo("approved by the example");
            doubleCode = (DoubleCode) print("checkUserCertApply", sdk.checkUserCertApply(1, applyRep.getApplyNo(), checkApply)).getInfo();
        }

        // 4. Make a key pair of the system key's type and a PKCS#10 request for it
        PublicKey systemKey = SDKService.config.getSystemCert().getPublicKey();
        KeyPairGenerator generator = KeyPairGenerator.getInstance(systemKey.getAlgorithm(), new BouncyCastleProvider());
        if (systemKey instanceof ECPublicKey) {
            generator.initialize(((ECPublicKey) systemKey).getParams());
        } else {
            generator.initialize(2048);
        }
        KeyPair keyPair = generator.generateKeyPair();
        byte[] p10 = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=Example User"), keyPair.getPublic())
                .build(new JcaContentSignerBuilder(SDKService.config.getSignName()).setProvider(new BouncyCastleProvider())
                        .build(keyPair.getPrivate())).getEncoded();

        // 5. Get the certificate over CMP and confirm it
        UserCertReq userCertReq = new UserCertReq();
        userCertReq.setRefCode(doubleCode.getRefCode());
        userCertReq.setAuthCode(doubleCode.getAuthCode());
        userCertReq.setSignP10Str(Base64.toBase64String(p10));
        print("generateUserCertAndConfirm", sdk.generateUserCertAndConfirm(1, applyRep.getApplyNo(), userCertReq, null));

        // 6. List the user's certificates
        print("queryUserCertInfoList", sdk.queryUserCertInfoList(1, 1, licenseNumber));
    }

    private static Result print(String call, Result result) {
        System.out.println(call + ": " + (!result.isSuccess() ? "FAILED " + result.getErrorMsg()
                : result.getInfo() == null ? "ok" : result.getInfo()));
        if (!result.isSuccess()) {
            System.exit(1);
        }
        return result;
    }
}
