/*
 * Holds a server reply listing LineItem rows, with a success flag, a code and a message. success,
 * message and code have setters; items has only a getter.
 */
package com.example.boge.aubo_wms.model;

import java.util.List;

public class ItemListResult {

    // 数据
    private List<LineItem> items;

    // 代码
    private String code;

    // 消息
    private String message;

    // 成功
    private boolean success;

    /**
     * 获取代码
     * 
     * @return
     */
    public String getCode() {
        return code;
    }

    /**
     * 是否成功
     * 
     * @return
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * 获取行列表
     * 
     * @return
     */
    public List<LineItem> getItems() {

        // Stays null unless the field is written directly, since it has no setter.
        return items;
    }

    /**
     * 获取消息
     * 
     * @return
     */
    public String getMessage() {
        return message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
