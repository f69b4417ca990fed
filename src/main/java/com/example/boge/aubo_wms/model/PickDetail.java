/*
 * Plain holder for one pick line: name, unit, code, location, warehouse, lot, barcode, spec and
 * batch as text, an int status, and quantity and weight as doubles. Each getter returns what its
 * setter stored, without checks. SubPickAdapter and SubTrnAdapter read name, code, quantity and
 * weight to fill their rows.
 */
package com.example.boge.aubo_wms.model;

public class PickDetail {

    // 名称
    private String name;

    // 单位
    private String unit;

    // 状态
    private int status;

    // 代码
    private String code;

    // 仓位
    private String location;

    // 仓库
    private String warehouse;

    // 数量
    private double quantity;

    // 重量
    private double weight;

    // 批号
    private String lot;

    // 条码
    private String barcode;

    // 规格
    private String spec;

    // 批次
    private String batch;

    // 获取名称
    public String getName() {
        return name;
    }

    // 设置单位
    public void setUnit(String unit) {
        this.unit = unit;
    }

    // 获取状态
    public int getStatus() {
        // Reads 0 until setStatus is called.
        return status;
    }

    // 获取重量
    public double getWeight() {
        return weight;
    }

    // 设置代码
    public void setCode(String code) {
        this.code = code;
    }

    public void setBatch(String batch) {
        // batch and lot are separate fields; setting one leaves the other as it was.
        this.batch = batch;
    }

    // 设置仓位
    public void setLocation(String location) {
        this.location = location;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setName(String name) {
        this.name = name;
    }

    // 设置数量
    public void setQuantity(double quantity) {
        // A double, so partial amounts such as 2.5 are kept; the list rows show it as text like
        // "2.5".
        this.quantity = quantity;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    // 设置仓库
    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    // 获取代码
    public String getCode() {
        return code;
    }

    // 获取仓位
    public String getLocation() {
        return location;
    }

    public String getLot() {
        return lot;
    }

    // 获取仓库
    public String getWarehouse() {
        return warehouse;
    }

    // 获取数量
    public double getQuantity() {
        return quantity;
    }

    /**
     * Returns the barcode field as stored; unlike StockRecord, no JSON key mapping is declared
     * here.
     */
    public String getBarcode() {
        return barcode;
    }

    // 获取单位
    public String getUnit() {
        return unit;
    }

    public String getSpec() {
        return spec;
    }

    public String getBatch() {
        return batch;
    }

}
