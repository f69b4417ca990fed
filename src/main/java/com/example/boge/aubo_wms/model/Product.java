/*
 * Serializable product record with text fields for name, category, unit, code, location, lot,
 * barcode, batch, spec and remark, double price and weight, and int stock and quantity. Each
 * getter returns what its setter stored, with no checks or derived values. WorkOrderSaveData
 * carries a list of these as the order's items.
 */
package com.example.boge.aubo_wms.model;

import java.io.Serializable;

/**
 * A Serializable product.
 */
public class Product implements Serializable {

    // 名称
    private String name;

    // 类别
    private String category;

    // 单位
    private String unit;

    // 代码
    private String code;

    // 仓位
    private String location;

    // 批号
    private String lot;

    // 条码
    private String barcode;

    // 价格
    private double price;

    // 重量
    private double weight;

    // 包号
    private String batch;

    // 库存数量
    private int stock;

    // 数量
    private int quantity;

    // 规格
    private String spec;

    // 备注
    private String remark;

    // 获取名称
    public String getName() {
        return name;
    }

    // 设置名称
    public void setName(String name) {
        this.name = name;
    }

    // 设置重量
    public void setWeight(double weight) {
        this.weight = weight;
    }

    // 设置库存数量
    public void setStock(int stock) {
        // stock and quantity are separate ints; setting one leaves the other unchanged.
        this.stock = stock;
    }

    // 获取条码
    public String getBarcode() {
        return barcode;
    }

    // 设置价格
    public void setPrice(double price) {
        // Any double is stored as given, including zero or negative prices.
        this.price = price;
    }

    // 设置条码
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    // 设置代码
    public void setCode(String code) {
        this.code = code;
    }

    // 获取代码
    public String getCode() {
        return code;
    }

    // 获取数量
    public int getQuantity() {
        // Reads 0 until setQuantity is called.
        return quantity;
    }

    // 设置规格
    public void setSpec(String spec) {
        this.spec = spec;
    }

    // 获取备注
    public String getRemark() {
        return remark;
    }

    // 设置类别
    public void setCategory(String category) {
        this.category = category;
    }

    // 获取规格
    public String getSpec() {
        return spec;
    }

    // 设置批号
    public void setLot(String lot) {
        // lot and batch are kept in different fields, so a caller must set each one it needs.
        this.lot = lot;
    }

    // 获取重量
    public double getWeight() {
        // A double, unlike the int counts, so a weight such as 12.5 is kept as passed.
        return weight;
    }

    // 设置包号
    public void setBatch(String batch) {
        this.batch = batch;
    }

    // 获取类别
    public String getCategory() {
        return category;
    }

    // 设置单位
    public void setUnit(String unit) {
        this.unit = unit;
    }

    // 获取库存数量
    public int getStock() {
        return stock;
    }

    // 设置仓位
    public void setLocation(String location) {
        this.location = location;
    }

    // 获取批号
    public String getLot() {
        return lot;
    }

    // 获取包号
    public String getBatch() {
        // Returns the batch field, which only setBatch writes.
        return batch;
    }

    // 获取单位
    public String getUnit() {
        return unit;
    }

    // 获取仓位
    public String getLocation() {
        return location;
    }

    // 获取价格
    public double getPrice() {
        return price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRemark(String remark) {
        // Stores the remark, which getRemark returns unchanged.
        this.remark = remark;
    }
}
