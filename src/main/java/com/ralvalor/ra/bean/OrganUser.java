/*
 * Plain bean for an organisation user's name and identity document type and number. It has getters
 * and setters and a toString that prints all three fields. licenseType is an Integer, so an unset
 * type reads as null rather than zero.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>机构用户</p>
 **/
public class OrganUser {
    // 用户名称
    private String userName;
    // 证件类型
    private Integer licenseType;
    // 证件号码
    private String licenseNumber;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    @Override
    public String toString() {
        return "OrganUser{" +
                "userName='" + userName + '\'' +
                ", licenseType=" + licenseType +
                ", licenseNumber='" + licenseNumber + '\'' +
                '}';
    }
}
