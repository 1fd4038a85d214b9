/*
 * Plain holder for one attribute option: a number, a display name and a value, all strings with no
 * validation; Extension keeps a list of these.
 */
package com.ralvalor.ra.bean;

public class AttrType {

    /**
     * All three fields start null and the setters accept any string, including null or empty.
     */
    private String attrTypeNo;
    private String attrTypeName;
    private String attrTypeValue;

    public String getAttrTypeNo() {
        return attrTypeNo;
    }

    public void setAttrTypeNo(String attrTypeNo) {
        this.attrTypeNo = attrTypeNo;
    }

    public String getAttrTypeName() {
        return attrTypeName;
    }

    public void setAttrTypeName(String attrTypeName) {
        this.attrTypeName = attrTypeName;
    }

    public String getAttrTypeValue() {
        return attrTypeValue;
    }

    public void setAttrTypeValue(String attrTypeValue) {
        this.attrTypeValue = attrTypeValue;
    }

    @Override
    public String toString() {
        // Values are wrapped in single quotes, so a null field prints as 'null' and an empty one
        // as ''.
        return "AttrType{" +
                "attrTypeNo='" + attrTypeNo + '\'' +
                ", attrTypeName='" + attrTypeName + '\'' +
                ", attrTypeValue='" + attrTypeValue + '\'' +
                '}';
    }
}
