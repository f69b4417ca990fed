/*
 * Holds a work-order save request: the login user, pass and user id, and the organisation as an
 * int and a number string. It also holds order header text (order number, address, receiver,
 * customer, carrier, zone) and the int counts total, pageNo and pageCount. The order's Product
 * items and the scanned StockRecord labels complete it. Each getter returns what its setter
 * stored; WorkOrderReturnSaveData extends this class without adding fields.
 */
package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * The body of a work-order save (pick and feed; a return sends a WorkOrderReturnSaveData): the user, the
 * organisation, the order header and its lines, and the scanned labels.
 */
public class WorkOrderSaveData {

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

    // 单号
    private String orderNo;

    // 地址
    private String address;

    // 总数
    private int total;

    // 领用人
    private String receiver;

    // 客户
    private String customer;

    // 物流
    private String carrier;

    // 仓库
    private String zone;

    // 页号
    private int pageNo;

    // 页数
    private int pageCount;

    // 用料清单
    private List<Product> items;

    // 扫描的标签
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

    /**
     * org is an int and orgNumber a String; each is set separately.
     */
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

    /**
     * Stored as given; no format or emptiness check is made.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getTotal() {
        return total;
    }

    /**
     * total, pageNo and pageCount are ints that read 0 until set.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getZone() {
        return zone;
    }

    /**
     * zone is text here, while SubcontractSaveData keeps its store as an int.
     */
    public void setZone(String zone) {
        this.zone = zone;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<Product> getItems() {
        return items;
    }

    /**
     * items holds the order's Product lines and labels the scanned StockRecords; the two lists are
     * set separately and nothing here checks that they agree.
     */
    public void setItems(List<Product> items) {
        this.items = items;
    }

    public List<StockRecord> getLabels() {
        return labels;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setLabels(List<StockRecord> labels) {
        this.labels = labels;
    }
}
