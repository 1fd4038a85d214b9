/*
 * Describes one certificate extension attribute: a name, an OID string, its list of AttrType
 * options, and two integer flags. It can be built empty and filled through setters, or through the
 * three-argument constructor, which leaves both flags null.
 */
package com.ralvalor.ra.bean;

import java.util.List;

public class Extension {

    private String attrName;
    private String attrOid;
    private List<AttrType> attrTypeList;
    /**
     * Integer flag rather than Boolean; the values used for yes and no are not fixed here, and
     * null means unset.
     */
    private Integer attrRequired;//是否必填
    private Integer attrCustomize;
    
    public Integer getAttrCustomize() {
        return attrCustomize;
    }
    
    public void setAttrCustomize(Integer attrCustomize) {
        this.attrCustomize = attrCustomize;
    }
    
    /**
     * No-argument constructor lets code create the bean first and fill every field through
     * setters.
     */
    public Extension() {
    }
    
    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show
     * through getAttrTypeList.
     */
    public Extension(String attrName, String attrOid, List<AttrType> attrTypeList) {
        this.attrName = attrName;
        this.attrOid = attrOid;
        this.attrTypeList = attrTypeList;
    }
    
    public String getAttrName() {
        return attrName;
    }
    
    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }
    
    public String getAttrOid() {
        return attrOid;
    }
    
    public void setAttrOid(String attrOid) {
        this.attrOid = attrOid;
    }
    
    public List<AttrType> getAttrTypeList() {
        return attrTypeList;
    }
    
    public void setAttrTypeList(List<AttrType> attrTypeList) {
        this.attrTypeList = attrTypeList;
    }
    
    public Integer getAttrRequired() {
        return attrRequired;
    }
    
    public void setAttrRequired(Integer attrRequired) {
        this.attrRequired = attrRequired;
    }
    
    @Override
    public String toString() {
        // attrTypeList prints through List.toString, which calls each AttrType's own toString.
        return "Extension{" +
                "attrName='" + attrName + '\'' +
                ", attrOid='" + attrOid + '\'' +
                ", attrTypeList=" + attrTypeList +
                ", attrRequired=" + attrRequired +
                ", attrCustomize=" + attrCustomize +
                '}';
    }
}
