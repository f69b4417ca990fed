/*
 * Holds a subcontract save request: the login user, pass and user id, the organisation as an int
 * and a number string, an int store, a text cell, the PickOrder with its lines, and the scanned
 * StockRecord labels. Each field has a plain getter and setter with no checks.
 */
package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * The body of a subcontract save: who saves, for which organisation, the order with its lines and
 * the scanned labels (store and cell only for a return).
 */
public class SubcontractSaveData {

    private String user;

    private String pass;

    private String userid;

    /**
     * org is an int and orgNumber a String; nothing here keeps them in step.
     */
    private int org;

    private String orgNumber;

    // 仓库
    private int store;

    // 仓位
    private String cell;

    // 单据
    private PickOrder order;

    // 已扫标签
    private List<StockRecord> scans;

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

    public int getStore() {
        return store;
    }

    /**
     * An int here, whereas ReceiptSaveData keeps its store as a String.
     */
    public void setStore(int store) {
        this.store = store;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public PickOrder getOrder() {
        return order;
    }

    /**
     * Keeps the reference passed in, so the order's lines travel with it.
     */
    public void setOrder(PickOrder order) {
        this.order = order;
    }

    public List<StockRecord> getScans() {
        return scans;
    }

    public void setScans(List<StockRecord> scans) {
        this.scans = scans;
    }
}
