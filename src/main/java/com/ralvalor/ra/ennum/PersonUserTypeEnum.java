/*
 * Maps personal document-type codes 1 to 4 to their Chinese labels. Lookup is a linear scan over
 * the four constants.
 */
package com.ralvalor.ra.ennum;

public enum PersonUserTypeEnum {
    //身份证
    IDENTITY_CARD(1, "身份证"),

    //军官证
    OFFICIAL_CARD(2, "军官证"),

    //护照
    PASSPORT(3, "护照"),

    //其他
    OTHER(4, "其他");

    public int id;
    public String value;

    PersonUserTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Returns the label for a code; for example, 3 gives 护照. Any code other than 1 to 4 throws
     * IllegalArgumentException with the code in its message.
     */
    public static String getValueFromId(int id) {
        for (PersonUserTypeEnum t : PersonUserTypeEnum.values()) {
            if (t.id == id) {
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("PersonUserTypeEnum 枚举转换异常[id=%d]", id));
    }
}
