package com.example.boge.iot.listener;

/**
 * 按住某一项的监听器
 */
public interface OnMenuHoldListener {
}
