/*
 * RecyclerView whose rows can be swiped left to reveal a menu. A row counts as content plus menu
 * when it is a ViewGroup with exactly two children, and the second child's width caps the swipe.
 * onInterceptTouchEvent records the touched row on down and claims the gesture once sideways
 * motion is fast or far enough. onTouchEvent then scrolls that row and, on lift, animates it open
 * or shut through the Scroller, which computeScroll drives frame by frame. Touching another row
 * snaps the previous one shut.
 */
package com.example.boge.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @Description: 带侧滑菜单的RecyclerView
 */
public class SlideRecyclerView extends RecyclerView {
    //右侧菜单的宽度
    private int menuWidth;
    //手指滑动的最小距离
    private int touchSlop;
    //判断是否可以滑动
    private boolean sliding;
    //按下的点的坐标
    private float downX;
    private float downY;
    //滑动的点的坐标
    private float lastTouchX;
    /**
     * Animates a released row from its current scrollX to 0 or to menuWidth; computeScroll applies
     * each step.
     */
    private Scroller scroller;
    //当前触摸的Item位置
    private int slidingPosition;
    //当前选中的contentView
    private ViewGroup contentView;
    /**
     * Obtained lazily on the first event of a gesture and recycled on lift or cancel.
     */
    private VelocityTracker velocityTracker;
    private Rect childRect;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    //根据触摸的坐标x和y来获取Item的position
    public int pointToPosition(int x, int y) {
        // Needs a LinearLayoutManager, since the layout manager is cast to one. Children are
        // checked from last to first, so the child drawn on top wins where two overlap. The result
        // is the adapter position: with the first visible item at 10, a hit on child index 2
        // returns 12. Returns -1 without a layout manager or when no visible child contains the
        // point.
        if (getLayoutManager() == null) {
            return -1;
        }
        //获取第一个显示位置的位置索引
        int firstIndex = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        Rect frame = childRect;
        if (frame == null) {
            childRect = new Rect();
            frame = childRect;
        }
        //循环屏幕上显示的RecyclerView所有Item
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                //获取该Item在展示区域的Rect值
                child.getHitRect(frame);
                //判断该Item这个位置坐标是否包含ACTION_DOWN的x、y坐标
                if (frame.contains(x, y)) {
                    //如果包含,就返回该Item的位置索引
                    return firstIndex + i;
                }
            }
        }
        return -1;
    }

    public void closeMenu() {
        if (contentView == null) {
            //判断当前有没有点击Item
            return;
        }
        if (contentView.getScrollX() != 0) {
            //判断左部ContentView的偏移量;如果不为0,则调整该Item左部的ContentView偏移回来，相当于关闭删除按钮
            contentView.scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //取消惯性滑动
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // lastTouchX moves with each drag step in onTouchEvent, while downX stays at the
                // down point for the slop test.
                downX = lastTouchX = x;
                downY = y;
                //根据触摸的坐标x和y来获取对应Item的受触摸的View
                slidingPosition = pointToPosition(x, y);
                if (slidingPosition != -1) {
                    //获取上一次选中的View
                    View lastContentView = contentView;
                    //根据位置索引,获取对应的Item视图
                    contentView = (ViewGroup) getChildAt(slidingPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
                    // Touching a different row snaps the previously touched row's menu shut.
                    if (lastContentView != null && contentView != lastContentView) {
                        if (lastContentView.getScrollX() != 0) {
                            //判断左部ContentView的偏移量;如果不为0,则调整该Item左部的ContentView偏移回来，相当于关闭删除按钮
                            lastContentView.scrollTo(0, 0);
                        }
                    }
                    //判断该Item是否存在右侧菜单ViewGroup
                    if (contentView.getChildCount() == 2) {
                        //获取右侧菜单ViewGroup的宽度
                        menuWidth = contentView.getChildAt(1).getWidth();
                    } else {
                        // -1 marks a row without a menu; onTouchEvent then neither scrolls it nor
                        // animates it on lift.
                        menuWidth = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //计算滑动速度(像素/秒)
                velocityTracker.computeCurrentVelocity(1000);
                //获取x和y方向的滑动速度
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                // 判断在X轴方向上的滑动速度是否足够大
                if (Math.abs(xVelocity) > 600 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    // A fast sideways fling, say xVelocity -800 against yVelocity 200 px/s, is
                    // intercepted: returning true takes the gesture from the child, and later
                    // events go to onTouchEvent.
                    sliding = true;
                    return true;
                } else if (Math.abs(x - downX) >= touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    //表示判断视为滑动的其实值,这里需要Move方向的X的滑动距离大于系统默认的最小滑动距离并且要大于move方向的Y轴的滑动距离,这里可以认为是滑动
                    sliding = true;
                    // A slower drag is intercepted by distance: with touchSlop 8, a move of 12 px
                    // across and 3 px down qualifies.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        // Until a swipe is detected, the RecyclerView handles the event itself, so vertical
        // scrolling still works.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        //只有发生了滑动才进入这个方法体
        if (sliding && slidingPosition != -1) {
            float x = e.getX();
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(e);
            int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (menuWidth != -1) {
                        //表示手指滑动的距离
                        float deltaX = lastTouchX - x;
                        // A step is applied only if the new scroll stays within (0, menuWidth].
                        // With menuWidth 200, scrollX 190 and deltaX 20, the sum 210 is rejected,
                        // and because lastTouchX still advances, that distance is dropped and the
                        // release animation finishes the opening.
                        if (contentView.getScrollX() + deltaX <= menuWidth && contentView.getScrollX() + deltaX > 0) {
                            //滚动滑动距离，相反数表示滑动方向相反，如向左滑动，第一个参数为正，那么手指从右向左滑动
                            //这个函数是内部view运动，相对位置没发生改变，移动时以super.getScrollX()为基准
                            contentView.scrollBy((int) deltaX, 0);
                        }
                        lastTouchX = x;
                    }
                    break;
                // A cancel (a parent took over the gesture) settles and resets as a lift does.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (menuWidth != -1) {//存在右侧菜单时才处理
                        int scrollX = contentView.getScrollX();
                        //计算滑动速度(像素/秒)
                        velocityTracker.computeCurrentVelocity(1000);
                        //获取x方向的滑动速度
                        //手指从右向左滑动了一段距离，滑动速度大于默认值，打开侧滑菜单
                        if (velocityTracker.getXVelocity() < -600) {//松手后，滚动到显示侧滑菜单
                            // startScroll moves by the remaining distance with a duration in
                            // milliseconds equal to it: at scrollX 50 and menuWidth 200 the row
                            // scrolls 150 px over 150 ms.
                            scroller.startScroll(scrollX, 0, menuWidth - scrollX, 0, Math.abs(menuWidth - scrollX));
                        } else if (velocityTracker.getXVelocity() >= 600) {
                            //从左向右滑动，滑动速度大于默认值，关闭侧滑菜单
                            scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX));
                        } else {
                            // Integer division sets the threshold: menuWidth 200 or 201 both give
                            // 100, so scrollX 100 opens and 99 closes.
                            if (scrollX >= (menuWidth / 2)) {//超过滑动阈值，打开侧滑菜单
                                scroller.startScroll(scrollX, 0, menuWidth - scrollX, 0, Math.abs(menuWidth - scrollX));
                            } else {//手指从左向右滑动了一段距离，但没超过默认值，还是关闭侧滑菜单
                                scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX));
                            }
                        }
                        invalidate();
                    }
                    //恢复到初始状态
                    menuWidth = -1;
                    sliding = false;
                    slidingPosition = -1;
                    recycleVelocityTracker();
                    break;
            }
            // During a swipe every event is consumed here, so the RecyclerView does not scroll
            // underneath the row.
            return true;
        } else {
            // Events outside a swipe close the open menu at once and then reach normal
            // RecyclerView handling.
            closeMenu();
            recycleVelocityTracker();
        }
        return super.onTouchEvent(e);
    }

    /**
     * Called while the view draws: each call advances the Scroller and applies its position to
     * contentView, then invalidates again until computeScrollOffset returns false and the
     * animation ends.
     */
    @Override
    public void computeScroll() {
        //判断Scroller是否执行完毕
        if (scroller.computeScrollOffset()) {
            //未执行完，滚动到当前位置
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            //更新ContentView的位置
            invalidate();
        }
    }
}
