package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * The save body of a stocktaking: the user, the organisation and the counted labels (each with its
 * book quantity in weight and its counted quantity in volume).
 */
public class InventorySaveData {

    private String user;
    private String pass;
    private String userid;
    /**
     * An int, so an organisation that was never set is still sent, as 0.
     */
    private int org;
    private String orgName;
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

    public int getOrg() {
        return org;
    }

    public void setOrg(int org) {
        this.org = org;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Returns the stored list itself. It is null until setItems is called, and a null list is left
     * out of the body.
     */
    public List<StockRecord> getItems() {
        return items;
    }

    public void setItems(List<StockRecord> items) {
        this.items = items;
    }
}
