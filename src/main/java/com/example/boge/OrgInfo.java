/*
 * Holds one organization's id, code, name and remark as plain properties. getLabel joins code and
 * name with no separator, e.g. code 01 and name Main give 01Main, and an unset field shows as null
 * in that label.
 */
package com.example.boge;

public class OrgInfo {
    public OrgInfo(){}



    private int orgId;
    private String orgCode;





    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgName() {

        return orgName;
    }

    private String orgName;

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    private String orgRemark;

    public void setOrgRemark(String orgRemark) {
        this.orgRemark = orgRemark;
    }

    public String getOrgRemark() {
        return orgRemark;
    }

    public String getLabel()
    {
        return orgCode + orgName;
    }

}
