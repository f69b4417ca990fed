package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * The body of a receipt save: the user, the organisation, the store, the receipt bill and the
 * scanned labels (each carrying its cell as code).
 */
public class StubRecord {

    // 用户
    private String user;

    // 密码
    private String pass;

    // 用户ID
    private String userid;

    // 组织编码
    private String org;

    // 组织名称
    private String orgName;

    // 仓库编码
    private String store;

    // 收料单号
    private String bill;

    // 条码明细
    private List<StockRecord> items;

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

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getBill() {
        return bill;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

    public List<StockRecord> getItems() {
        return items;
    }

    public void setItems(List<StockRecord> items) {
        this.items = items;
    }
}
