package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * The body of a work-order return save: the user, the organisation, the work order and the returned
 * labels, each stamped with its store and cell.
 */
public class SpareRecord {

    // 用户
    private String user;

    // 密码
    private String pass;

    // 用户ID
    private String userid;

    // 组织
    private int org;

    // 组织编码
    private String orgNumber;

    // 工单号
    private String orderNo;

    // 退回的标签
    private List<StockRecord> labels;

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

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<StockRecord> getLabels() {
        return labels;
    }

    public void setLabels(List<StockRecord> labels) {
        this.labels = labels;
    }
}
