package com.example.boge.aubo_wms.model;

/**
 * A shipment line: the material, its required quantity (qty), the amount deducted so far (discount)
 * and its stock.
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

    // 名称
    private String name;

    // 库存
    private double stock;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPieces(int pieces) {
        this.pieces = pieces;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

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
