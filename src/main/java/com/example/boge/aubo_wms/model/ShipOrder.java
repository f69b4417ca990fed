package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * The header of a shipment with its Measure lines. closed is the success flag of the reply and
 * remark its message.
 */
public class ShipOrder {

    // 明细
    private List<Measure> lines;

    // 编号
    private String docNo;

    // 序号
    private int sequence;

    // 地址
    private String address;

    // 拥有方
    private String owner;

    // 目的地
    private String destination;

    // 调度
    private String dispatch;

    // 区域
    private String region;

    // 完成
    private boolean closed;

    // 物流
    private String carrier;

    // 提货时间
    private String pickupTime;

    // 联系号码
    private String phone;

    // 线路
    private String route;

    // 备注
    private String remark;

    // 联系人
    private String contact;

    // 附注
    private String note;

    public void setLines(List<Measure> lines) {
        this.lines = lines;
    }

    public void setDocNo(String docNo) {
        this.docNo = docNo;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDocNo() {
        return docNo;
    }

    // 获取所有者
    public String getOwner() {
        return owner;
    }

    // 获取明细
    public List<Measure> getLines() {
        // May be null when the shipment has no lines. The list is returned without copying.
        return lines;
    }

    // 获取序号
    public int getSequence() {
        return sequence;
    }

    // 获取地址
    public String getAddress() {
        return address;
    }

    // 获取电话
    public String getPhone() {
        return phone;
    }

    public String getDispatch() {
        return dispatch;
    }

    public String getRegion() {
        return region;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getRoute() {
        return route;
    }

    public String getContact() {
        return contact;
    }

    public String getDestination() {
        return destination;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public String getNote() {
        return note;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getRemark() {
        return remark;
    }

}
