/*
 * Receives every touch event DLRoundMenuView gets, after its own handling.
 */
package com.example.boge.iot.listener;

import android.view.MotionEvent;

public interface OnMenuTouchListener {
	public void onMenuTouch(MotionEvent evt);
}
