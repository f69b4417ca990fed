/*
 * Wraps a server reply listing StockRecord rows with a success flag and a message. success and
 * message have setters; items has only a getter.
 */
package com.example.boge.aubo_wms.model;

import java.util.List;

public class StockListResult {

    // 数据
    private List<StockRecord> items;

    // 消息
    private String message;

    // 成功
    private boolean success;

    // 是否成功
    public boolean isSuccess() {
        return success;
    }

    /**
     * 获取消息
     * 
     * @return
     */
    public String getMessage() {
        return message;
    }

    /**
     * 获取数据
     * 
     * @return
     */
    public List<StockRecord> getItems() {

        // Stays null unless the field is written directly, as there is no setter.
        return items;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
