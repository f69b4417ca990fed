/*
 * Receives the tapped index from DLRoundMenuView; -2 means the press started outside the ring.
 */
package com.example.boge.iot.listener;

/**
 * 选项选中监听器,返回用户选中的项的下标，如果选中圆心处，返回-1
 */
public interface OnMenuSelectListener {
	public void onMenuSelect(int index);
}
