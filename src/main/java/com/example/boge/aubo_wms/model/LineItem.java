/*
 * Serializable line holding a name, code and unit as text, a whole-number quantity and a decimal
 * weight, each with a getter and a setter that store values without checks.
 */
package com.example.boge.aubo_wms.model;

import java.io.Serializable;

/**
 * A line of the list results.
 */
public class LineItem implements Serializable {

    // 名称
    private String name;

    // 代码
    private String code;

    // 单位
    private String unit;

    // 数量
    private int quantity;

    // 重量
    private double weight;

    /**
     * 获取名称
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * 获取单位
     * 
     * @return
     */
    public String getUnit() {
        return unit;
    }

    /**
     * 获取代码
     * 
     * @return
     */
    public String getCode() {
        return code;
    }

    /**
     * 获取数量
     * 
     * @return
     */
    public int getQuantity() {
        // An int, so fractional counts cannot be held, unlike PickDetail's double quantity.
        return quantity;
    }

    /**
     * 获取重量
     * 
     * @return
     */
    public double getWeight() {
        // Reads 0.0 until setWeight is called.
        return weight;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Any int is accepted, including zero and negatives.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
