package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * The body of a receipt save: the user, the organisation, the store, the receipt bill and the
 * scanned labels (each carrying its cell as code). Other outbound also sends the organisation
 * number, the department, project, issue type, employee, remark and direction. Fields left null
 * are not sent.
 */
public class ReceiptSaveData {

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

    /**
     * All fields start null and stay out of the body until set. This lets a receipt and an
     * other-outbound save share this class without sending each other's fields.
     */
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

    /**
     * org is text here, while the other save bodies hold it as an int.
     */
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

    /**
     * Returns the stored list itself, which is null until setItems is called.
     */
    public List<StockRecord> getItems() {
        return items;
    }

    public void setItems(List<StockRecord> items) {
        this.items = items;
    }

    // 组织编号
    private String orgNumber;

    // 备注
    private String remark;

    // 部门
    private String deptId;

    // 部门编码
    private String deptName;

    // 项目
    private String projectId;

    // 领料类型
    private String materialType;

    // 职员
    private String employee;

    // 方向
    private String mode;

    public String getOrgNumber() {
        return orgNumber;
    }

    /**
     * An empty string is still sent; only null keeps a field out of the body.
     */
    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
