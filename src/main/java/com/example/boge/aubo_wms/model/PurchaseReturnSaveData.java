/*
 * Carries a purchase return save request: a bill number, the login user, pass and user id, the
 * organisation as an int and as a number string, and a list of Measure lines. It stores only what
 * callers set; nothing is validated or derived.
 */
package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * The save body of a purchase return: the application number, the user, the organisation and the
 * Measure lines.
 */
public class PurchaseReturnSaveData {

    private String billNo;
    private String user;
    private String pass;
    private String userid;
    /**
     * org is an int and orgNumber a String; each is set on its own and nothing keeps them in step.
     */
    private int org;
    private String orgNumber;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getOrg() {
        return org;
    }

    public void setOrg(int org) {
        this.org = org;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    // 行包装
    private List<Measure> lines;

    // 获取行集合
    public List<Measure> getLines() {
        // Null until setLines is called.
        return lines;
    }

    // 设置行集合
    public void setLines(List<Measure> lines) {
        this.lines = lines;
    }

}
