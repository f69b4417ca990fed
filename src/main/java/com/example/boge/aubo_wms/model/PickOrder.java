package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * The header of a pick order with paging data and its lines. fastjson fills the fields that have
 * setters.
 */
public class PickOrder {

    // 创建人
    private String creator;

    // 编辑人
    private String updater;

    // 地址
    private String address;

    // 行数据
    private List<PickDetail> lines;

    // 客户
    private String customer;

    // 日期
    private String date;

    // 是否完成
    private boolean done;

    // 页号
    private int pageIndex;

    // 尺寸
    private int pageSize;

    // 行数
    private int lineCount;

    // 编号
    private String orderNumber;

    // 仓库
    private String warehouse;

    // 领用人
    private String receiver;

    // 备注
    private String remark;

    // 扩展信息
    private String extra;

    // 单据类型
    private int orderType;

    // 总数
    private int totalCount;

    // 单据种类
    private String docType;

    // 部门
    private String department;

    // 库存组织
    private String stockOrg;

    // 审核人
    private String auditor;

    // 获取客户
    public String getCustomer() {
        return customer;
    }

    // 获取单据类型
    public int getOrderType() {
        return orderType;
    }

    public String getDocType() {
        return docType;
    }

    // 获取备注
    public String getRemark() {
        return remark;
    }

    // 获取总数
    public int getTotalCount() {
        return totalCount;
    }

    // 获取地址
    public String getAddress() {
        return address;
    }

    public int getLineCount() {
        return lineCount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    // 获取领用人
    public String getReceiver() {
        return receiver;
    }

    // 获取日期
    public String getDate() {
        return date;
    }

    // 获取页号
    public int getPageIndex() {
        // pageIndex, pageSize and totalCount describe the paging of a list query. Whether the
        // index starts at 0 or 1 is not fixed here.
        return pageIndex;
    }

    // 获取页尺寸
    public int getPageSize() {
        return pageSize;
    }

    // 获取仓库
    public String getWarehouse() {
        return warehouse;
    }

    // 获取创建人
    public String getCreator() {
        return creator;
    }

    // 获取编辑人
    public String getUpdater() {
        return updater;
    }

    public boolean isDone() {
        return done;
    }

    // 获取行数据
    public List<PickDetail> getLines() {
        // May be null when the order has no lines. The list is returned without copying.
        return lines;
    }

    // 获取扩展信息
    public String getExtra() {
        return extra;
    }

    public String getDepartment() {
        return department;
    }

    public String getStockOrg() {
        return stockOrg;
    }

    public String getAuditor() {
        return auditor;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setLines(List<PickDetail> lines) {
        this.lines = lines;
    }

}
