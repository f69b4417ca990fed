package com.example.boge.aubo_wms.model;

import java.util.List;

/**
 * Holds only a list of Measure lines. It is the one model here that allows the list to be
 * replaced.
 */
public class ShipLineWrapper {

    // 行包装
    private List<Measure> lines;

    // 获取行集合
    public List<Measure> getLines() {
        return lines;
    }

    // 设置行集合
    public void setLines(List<Measure> lines) {
        this.lines = lines;
    }

}
