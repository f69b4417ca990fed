package com.example.boge.label;

import c.a.a.o.b_2;

/**
 * Plain data holder; setters store values unchecked. number and name stay null and orgId stays 0
 * until set.
 */
public class OrgItem {
    @b_2(name = "FORGID")
    private int orgId;
    @b_2(name = "FNumber")
    private String number;
    @b_2(name = "FName")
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
