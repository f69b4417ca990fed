/*
 * RecyclerView decoration that draws the theme's list divider as a 2-pixel strip beside each
 * visible child. The constructor accepts only the two LinearLayoutManager orientations and reads
 * android:listDivider from the context's theme. onDraw paints a full-height strip at each child's
 * right edge when VERTICAL and a full-width strip under each child when HORIZONTAL. getItemOffsets
 * reserves the 2 pixels below every item in both cases.
 */
package com.example.boge.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    //系统内Divider资源的Attr
    private static final int[] attrs = new int[]{android.R.attr.listDivider};
    //用来接收从系统主题中获取到 Divider 绘图
    private Drawable divider;
    //自定义的属性颜色
    private Paint dividerPaint;
    //Divider 的分隔线 高度
    private int dividerSize;
    //方向
    private int orientation;

    public ListDividerDecoration(Context context, int orientation) {
        //边线宽度
        this.dividerSize = 2;
        // Any other value fails fast here, before the theme is read.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        TypedArray a = context.obtainStyledAttributes(attrs);
        // Index 0 matches the single entry in attrs; if the theme defines no list divider, the
        // drawable is null and onDraw draws nothing from it.
        divider = a.getDrawable(0);
        // The drawable has already been taken out, so the TypedArray can be returned to the system
        // here.
        a.recycle();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        int left;
        int right;
        int top;
        int bottom;

        // 纵向
        if (orientation == LinearLayoutManager.VERTICAL) {
            top = parent.getPaddingTop();
            bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
            for (int i = 0, size = parent.getChildCount(); i < size; i++) {
                View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // For a child whose right edge is at 300 with a right margin of 0, the strip spans
                // x 300 to 302.
                left = view.getRight() + params.rightMargin;
                right = left + dividerSize;

                if (null != divider) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }

                if (null != dividerPaint) {
                    canvas.drawRect(left, top, right, bottom, dividerPaint);
                }
            }

            // 横向
        } else {
            left = parent.getPaddingLeft();
            right = parent.getMeasuredWidth() - parent.getPaddingRight();
            for (int i = 0, size = parent.getChildCount(); i < size; i++) {
                View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // For a child whose bottom is at 120 with a bottom margin of 4, the strip spans y
                // 124 to 126.
                top = view.getBottom() + params.bottomMargin;
                bottom = top + dividerSize;

                if (null != divider) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }

                if (null != dividerPaint) {
                    canvas.drawRect(left, top, right, bottom, dividerPaint);

                }
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                  @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The offset goes below each item, including the last, whatever the orientation.
        outRect.set(0, 0, 0, dividerSize);
    }
}
