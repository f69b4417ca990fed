/*
 * Data holder for one organisation entry: fastjson's JSONField names map the JSON keys FORGID,
 * FNumber and FName onto orgId, number and name, which are read and written through plain getters
 * and setters.
 */
package com.example.boge.label;

import com.alibaba.fastjson.annotation.JSONField;

public class OrgItem {
    @JSONField(name = "FORGID")
    private int orgId;
    @JSONField(name = "FNumber")
    private String number;
    @JSONField(name = "FName")
    private String name;

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
