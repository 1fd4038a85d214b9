/*
 * Maps user-type codes 1 to 3 to their Chinese labels. Lookup scans the three constants in turn.
 */
package com.ralvalor.ra.ennum;

public enum UserTypeEnum {
    //个人用户
    PERSON_USER(1, "个人用户"),

    //机构用户
    ORGAN_USER(2, "机构用户"),

    //设备用户
    DEVICE_USER(3, "设备用户");

    public int id;
    public String value;

    UserTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Returns the label for a code; for example, 2 gives 机构用户. Any code other than 1, 2 or 3
     * throws IllegalArgumentException with the code in its message.
     */
    public static String getValueFromId(int id) {
        for (UserTypeEnum t : UserTypeEnum.values()) {
            if (t.id == id) {
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("UserTypeEnum 枚举转换异常[id=%d]", id));
    }

}
