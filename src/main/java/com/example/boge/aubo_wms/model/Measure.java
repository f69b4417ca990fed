package com.example.boge.aubo_wms.model;

/**
 * A shipment line. Only discount has a setter, so the other fields are filled without setters.
 */
public class Measure {

    // 产品代码
    private String code;

    // 备注
    private String note;

    // 件数
    private int pieces;

    // 数量
    private double qty;

    // 折扣
    private double discount;

    // 获取备注
    public String getNote() {
        return note;
    }

    // 设置折扣
    public void setDiscount(double discount) {
        this.discount = discount;
    }

    // 获取代码
    public String getCode() {
        return code;
    }

    // 获取数量
    public double getQty() {
        return qty;
    }

    // 获取件数
    public int getPieces() {
        return pieces;
    }

    // 获取折扣
    public double getDiscount() {
        return discount;
    }

}
