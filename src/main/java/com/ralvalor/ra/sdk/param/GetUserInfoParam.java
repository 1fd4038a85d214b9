/*
 * Carries the four inputs of a user-information lookup: user type code, document type code,
 * document number and source-system flag. The constructor sets all four, and the setters can
 * change them afterwards. Implementing ISdkServiceParam lets the object be passed wherever that
 * shared parameter type is expected.
 */
package com.ralvalor.ra.sdk.param;

public class GetUserInfoParam implements ISdkServiceParam{

    /**
     * 用户类型
     * 1	个人用户
     * 2	机构用户
     * 3	设备用户
     */
    private int baseUserType;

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
     * 构造函数
     *
     * @param baseUserType
     * @param licenseType
     * @param licenseNum
     * @param systemFlag
     */
    public GetUserInfoParam(int baseUserType, int licenseType, String licenseNum, String systemFlag) {
        // The values are stored as given, without range or null checks. The documented type codes
        // match the ids in UserTypeEnum (1 to 3) and PersonUserTypeEnum (1 to 4), whose
        // getValueFromId throws for any other code.
        this.baseUserType = baseUserType;
        this.licenseType = licenseType;
        this.licenseNum = licenseNum;
        this.systemFlag = systemFlag;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public int getBaseUserType() {
        return baseUserType;
    }

    public void setBaseUserType(int baseUserType) {
        this.baseUserType = baseUserType;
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
}
