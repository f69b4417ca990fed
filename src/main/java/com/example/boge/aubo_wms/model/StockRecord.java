/*
 * Stock label record read and written by fastjson, whose @JSONField names decide the JSON keys
 * instead of the method names. getBarcode and setBarcode work on the warehouse field under key
 * warehouse. getBarcode2 and setBarcode2 work on the barcode field under key barcode.
 * setLegacyName writes code and setLegacyCode writes warehouse through the setters they call, and
 * getLot2 returns spec. clone makes a shallow field-by-field copy.
 */
package com.example.boge.aubo_wms.model;

import com.alibaba.fastjson.annotation.JSONField;

public class StockRecord implements Cloneable {

    // 条码
    private String barcode;

    // 物料
    private String category;

    // 名称
    private String name;

    // 单位
    private String unit;

    // 代码
    private String code;

    // 批号
    private String lot;

    // 仓位
    private String location;

    // 重量
    private double weight;

    // 批次
    private String batch;

    // 规格
    private String spec;

    // 仓库
    private String warehouse;

    // 数量
    private int stock;

    // 价格
    private double price;

    // 体积
    private double volume;

    // 备注
    private String notice;

    public double getVolume() {
        return volume;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setVolume(double value) {
        this.volume = value;
    }

    /**
     * stock is an int, while weight, price and volume are doubles.
     */
    public void setStock(int stock) {
        this.stock = stock;
    }

    // 获取仓库
    @JSONField(name = "warehouse")
    public String getBarcode() {
        return warehouse;
    }

    // 获取仓位
    public String getLocation() {
        return location;
    }

    // 设置价格
    public void setPrice(double price) {
        this.price = price;
    }

    // 获取名称
    public String getName() {
        return name;
    }

    // 设置仓位(代码)
    public void setLegacyName(String cell) {
        // The cell value lands in code, the same field setCode writes.
        setCode(cell);
    }

    // 获取单位
    public String getUnit() {
        return unit;
    }

    // 设置重量
    public void setWeight(double weight) {
        this.weight = weight;
    }

    // 获取批号
    public String getLot() {
        return lot;
    }

    // 获取批次
    public String getBatch() {
        return batch;
    }

    // 获取价格
    public double getPrice() {
        return price;
    }

    // 获取规格
    public String getLot2() {
        // Returns spec.
        return spec;
    }

    // 设置仓库
    public void setLegacyCode(String warehouse) {
        // Goes through setBarcode, so the value is stored in warehouse, not in barcode.
        setBarcode(warehouse);
    }

    // 获取代码
    public String getCode() {
        return code;
    }

    // 获取重量
    public double getWeight() {
        return weight;
    }

    // 获取数量
    public int getStock() {
        return stock;
    }

    // 获取条码
    @JSONField(name = "barcode")
    public String getBarcode2() {
        // Serialized under key barcode even though the method name ends in 2.
        return barcode;
    }

    public String getCategory() {
        return category;
    }

    // 设置仓库
    @JSONField(name = "warehouse")
    public void setBarcode(String warehouse) {
        // Example: JSON {"warehouse":"A1","barcode":"X9"} puts A1 in warehouse through this setter
        // and X9 in barcode through setBarcode2.
        this.warehouse = warehouse;
    }

    // 设置条码
    @JSONField(name = "barcode")
    public void setBarcode2(String barcode) {
        this.barcode = barcode;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public StockRecord clone() throws CloneNotSupportedException {
        // Object.clone copies each field, so the copy shares the same String instances;
        // implementing Cloneable keeps it from throwing.
        return (StockRecord) super.clone();
    }

}
