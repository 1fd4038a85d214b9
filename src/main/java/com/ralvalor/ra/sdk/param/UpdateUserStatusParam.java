/*
 * Carries the inputs for changing one user's status: user type code, document type code, document
 * number, new status value and source-system flag. The constructor fills all five, and setters
 * allow each to be replaced. The class implements ISdkServiceParam so it can be passed as a shared
 * parameter type.
 */
package com.ralvalor.ra.sdk.param;

public class UpdateUserStatusParam implements ISdkServiceParam {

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
     * 用户状态
     */
    private int userStatus;

    /**
     * 用户来源系统标识
     */
    private String systemFlag;

    /**
     * 修改用户状态参数
     * @param baseUserType
     * @param licenseType
     * @param licenseNum
     * @param userStatus
     * @param systemFlag
     */
    public UpdateUserStatusParam(int baseUserType, int licenseType, String licenseNum, int userStatus, String systemFlag) {
        // The argument order is int, int, String, int, String. Because userType, licenseType and
        // userStatus are all ints, the compiler cannot catch two of them swapped at a call site.
        // The first argument lands in userType, and no value is range-checked.
        this.userType = baseUserType;
        this.licenseType = licenseType;
        this.licenseNum = licenseNum;
        this.userStatus = userStatus;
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

    /**
     * No set of allowed status codes is defined in this class, so the number is passed on exactly
     * as the caller supplied it.
     */
    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }
}
