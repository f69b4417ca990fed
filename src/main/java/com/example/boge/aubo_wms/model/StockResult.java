/*
 * Wraps a server reply for one StockRecord with a success flag and a message; each field has a
 * getter and a setter that store values as given.
 */
package com.example.boge.aubo_wms.model;

public class StockResult {

    // 成功
    private boolean success;

    // 消息
    private String message;

    // 数据
    private StockRecord item;

    /**
     * 是否成功
     * 
     * @return
     */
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
     * 获取记录
     * 
     * @return
     */
    public StockRecord getItem() {
        // Null until setItem is called.
        return item;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setItem(StockRecord item) {
        this.item = item;
    }

}
