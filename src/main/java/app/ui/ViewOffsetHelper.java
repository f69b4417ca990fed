package app.ui;

import androidx.core.view.ViewCompat;

import android.view.View;

/**
 * 用于移动一个 View 相对于其 layout 初始位置的偏移距离。
 */
public final class ViewOffsetHelper {

    private final View view;

    private int layoutTop;
    private int layoutLeft;
    private int topAndBottomOffset;
    private int leftAndRightOffset;

    private boolean topAndBottomEnabled = true;
    private boolean leftAndRightEnabled = true;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    /**
     * Call after every layout pass. Layout resets the view's position, so it is recorded again and
     * the stored offsets are reapplied.
     */
    public void onViewLayout() {
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();

        applyOffsets();
    }

    /**
     * 以记录的 layout 位置为基准，把 view 移到设定的偏移处。
     */
    public void applyOffsets() {
        // Moves by the gap between the wanted offset and the current one. For example, layoutTop
        // 100, current top 110 and offset 30 move the view by 20 to 130.
        ViewCompat.offsetTopAndBottom(view, topAndBottomOffset - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, leftAndRightOffset - (view.getLeft() - layoutLeft));
    }

    /**
     * Set the top and bottom offset for this {@link ViewOffsetHelper}'s view.
     *
     * @param offset the offset in pixels to apply
     * @return true if the offset has changed
     */
    public boolean setTopAndBottomOffset(int offset) {
        // Returns false when this axis is disabled or the offset is unchanged; in that case
        // nothing moves.
        if (topAndBottomEnabled && topAndBottomOffset != offset) {
            topAndBottomOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getTopAndBottomOffset() {
        return topAndBottomOffset;
    }

    public int getLayoutTop() {
        return layoutTop;
    }

    /**
     * Set the left and right offset for this {@link ViewOffsetHelper}'s view.
     *
     * @param offset the offset in pixels to apply
     * @return true if the offset has changed
     */
    public boolean setLeftAndRightOffset(int offset) {
        if (leftAndRightEnabled && leftAndRightOffset != offset) {
            leftAndRightOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getLeftAndRightOffset() {
        return leftAndRightOffset;
    }
}
