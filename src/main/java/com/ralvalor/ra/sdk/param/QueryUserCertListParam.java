/*
 * Carries the inputs of a certificate-list query for one user: user type code, document type code,
 * document number and source-system flag. All four are set by the constructor, and each can be
 * replaced later through its setter. The class implements ISdkServiceParam so it can be handled as
 * a shared parameter type.
 */
package com.ralvalor.ra.sdk.param;

public class QueryUserCertListParam implements ISdkServiceParam {

    /**
     * 用户类型
     * 1 个人用户
     * 2 机构用户
     * 3 设备用户
     */
    private int userType;

    /**
     * 证件类型
     * 1     身份证
     * 2     军官证
     * 3     护照
     * 4     其他
     */
    private int licenseType;

    /**
     * 证件号码
     *
     */
    private String licenseNum;

    /**
     * 用户来源系统标识
     */
    private String systemFlag;

    /**
     * 查询用户证书列表参数
     * @param baseUserType
     * @param licenseType
     * @param licenseNum
     * @param systemFlag
     */
    public QueryUserCertListParam(int baseUserType, int licenseType, String licenseNum, String systemFlag) {
        // The constructor argument is named baseUserType but is stored in userType, so it is read
        // back through getUserType. No checks are made on the codes or the document number.
        this.userType = baseUserType;
        this.licenseType = licenseType;
        this.licenseNum = licenseNum;
        this.systemFlag = systemFlag;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNum() {
        return licenseNum;
    }

    public void setLicenseNum(String licenseNum) {
        this.licenseNum = licenseNum;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }
}
