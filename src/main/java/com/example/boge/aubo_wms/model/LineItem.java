package com.example.boge.aubo_wms.model;

import java.io.Serializable;

/**
 * A read-only line serialized as part of the list results. Its fields have no setters, so they are
 * filled without them, for example by reflection.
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
        // The quantity is a whole number here, while PickDetail stores quantity as a double.
        return quantity;
    }

    /**
     * 获取重量
     * 
     * @return
     */
    public double getWeight() {
        return weight;
    }

}
