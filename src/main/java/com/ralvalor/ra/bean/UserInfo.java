/*
 * Holds one user record that may carry a personal, an organisational and a device user part, plus
 * a source-system flag, each read and written through plain accessors. Nothing links the three
 * parts or requires any of them, so a record can hold one, several or none.
 */
package com.ralvalor.ra.bean;

/**
 * 用户基本信息基类
 */

public class UserInfo {

    private static final long serialVersionUID = 1L;

    /**
     * 个人用户
     */
    private PersonUser personUser;

    /**
     * 机构用户
     */
    private OrganUser organUser;

    /**
     * 设备用户
     */
    private DeviceUser deviceUser;

    /**
     * 用户来源系统标识
     */
    private String systemFlag;

    public PersonUser getPersonUser() {
        return personUser;
    }

    public void setPersonUser(PersonUser personUser) {
        this.personUser = personUser;
    }

    public OrganUser getOrganUser() {
        return organUser;
    }

    public void setOrganUser(OrganUser organUser) {
        this.organUser = organUser;
    }

    public DeviceUser getDeviceUser() {
        return deviceUser;
    }

    public void setDeviceUser(DeviceUser deviceUser) {
        this.deviceUser = deviceUser;
    }

    @Override
    public String toString() {
        // Each part is added through string concatenation, which calls that part's own toString
        // and prints the text null for any part that is unset.
        return "UserInfo{" +
                "personUser=" + personUser +
                ", organUser=" + organUser +
                ", deviceUser=" + deviceUser +
                ", systemFlag=" + systemFlag +
                '}';
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }
}
