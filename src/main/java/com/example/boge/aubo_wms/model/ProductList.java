package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * One page of products with order header data. total, pageCount and pageNo describe paging. It has
 * setters for what the server's reply carries.
 */
public class ProductList {

    // 客户
    private String customer;

    // 地址
    private String address;

    // 订单号
    private String orderNo;

    // 物流
    private String carrier;

    // 领用人
    private String receiver;

    // 备注
    private String notice;

    // 总数
    private int total;

    // 页数
    private int pageCount;

    // 页号
    private int pageNo;

    // 仓库
    private String zone;

    // 是否完成
    private boolean finished;

    // 数据集
    private List<Product> items;

    // 获取客户
    public String getCustomer() {
        return customer;
    }

    // 获取总数
    public int getTotal() {
        return total;
    }

    // 获取仓库
    public String getZone() {
        return zone;
    }

    // 获取页号
    public int getPageNo() {
        return pageNo;
    }

    // 获取地址
    public String getAddress() {
        return address;
    }

    // 获取页数
    public int getPageCount() {
        return pageCount;
    }

    // 获取物流
    public String getCarrier() {
        return carrier;
    }

    // 获取单号
    public String getOrderNo() {
        return orderNo;
    }

    // 获取领用人
    public String getReceiver() {
        return receiver;
    }

    // 是否已完成
    public boolean isFinished() {
        return finished;
    }

    // 获取数据
    public List<Product> getItems() {
        // May be null. The list is returned without copying.
        return items;
    }

    // 获取备注
    public String getNotice() {
        return notice;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
