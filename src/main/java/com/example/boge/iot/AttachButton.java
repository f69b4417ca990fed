/*
 * Turns a floating action button into one the user can drag inside its parent while it still fires
 * click listeners on a tap. Every constructor registers the button as its own touch listener, so
 * it handles its own touch stream. On a press it records the finger's screen position and the
 * offset to the button's top-left corner. Each move places the button at finger plus offset, kept
 * between the parent's edges less the layout margins. On release, a finger that travelled under 10
 * pixels on both axes counts as a click.
 */
package com.example.boge.iot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * 可拖动调整位置的按钮
 * 可监听单击事件
 */
public class AttachButton extends FloatingActionButton implements View.OnTouchListener {

    public AttachButton(Context context) {
        super(context);
        this.setOnTouchListener(this);
    }

    public AttachButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnTouchListener(this);
    }

    public AttachButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    /**
     * 手指触摸位置与按键左上角的偏移
     */
    private float offsetX, offsetY;
    /**
     * Screen position of the finger at ACTION_DOWN; ACTION_UP compares the release point against
     * it to tell a tap from a drag.
     */
    private float downRawX, downRawY;

    /**
     * The layout params are cast to MarginLayoutParams, so the button must sit in a parent whose
     * layout params carry margins.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 获取按键在父级布局中的边距
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // 根据触摸事件的类型分别进行处理
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getRawX is in screen coordinates while getX is relative to the parent, so the
                // offset also absorbs the parent's screen origin. Example: button at x=100 and
                // finger at raw x=350 gives offsetX=-250; a later move to raw x=400 yields
                // newX=150.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // 记录按钮与触摸点的初始偏移量
                offsetX = v.getX() - downRawX;
                offsetY = v.getY() - downRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // 获取按钮宽高便于计算右下角边界
                int viewWidth = v.getWidth();
                int viewHeight = v.getHeight();
                // 获取父级布局宽高以设置移动的边界
                View vp = (View) v.getParent();
                int parentWidth = vp.getWidth();
                int parentHeight = vp.getHeight();
                float mX = event.getRawX();
                float mY = event.getRawY();
                // 计算按钮的新位置
                float newX = mX + offsetX;
                float newY = mY + offsetY;
                // 确保按钮不会移出父布局边界
                newX = Math.max(marginLayoutParams.leftMargin, newX);
                newX = Math.min(parentWidth - viewWidth - marginLayoutParams.rightMargin, newX);
                newY = Math.max(marginLayoutParams.topMargin, newY);
                newY = Math.min(parentHeight - viewHeight - marginLayoutParams.bottomMargin, newY);
                // 更新按钮位置
                v.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();
                break;
            case MotionEvent.ACTION_UP:
                float endX = event.getRawX();
                float endY = event.getRawY();
                // These are the total travel since the press, not the last step. Example:
                // releasing 6 px right and 12 px down fails the check on dY, so no click fires.
                float dX = endX - downRawX;
                float dY = endY - downRawY;
                // 移动距离很小时视为单击
                if (Math.abs(dX) < 10 && Math.abs(dY) < 10) {
                    // performClick runs any OnClickListener set on the button, and its result
                    // becomes the touch result.
                    return performClick();
                }
                break;
            default:
                // Other actions, such as ACTION_CANCEL, go to the button's normal touch handling,
                // and that result is returned.
                return super.onTouchEvent(event);
        }
        // Returning true consumes the event, so the button keeps receiving the move and up events
        // after a down.
        return true;
    }
}
