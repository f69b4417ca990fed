/*
 * View helpers: one swaps a background while keeping padding, and the other stops ancestors from
 * taking over a touch gesture, including any QMUI pull-to-refresh layouts above the view.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import berg.bluetooth.boge.R;

import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    private static final int[] attrs = new int[]{R.attr.colorPrimary};

    private static final AtomicInteger atomicId = new AtomicInteger(1);

    public static void setBackgroundKeepPadding(View view, Drawable bg) {
        // Padding is saved first because setting a background whose drawable has its own padding
        // replaces the view's padding.
        int[] padding = new int[]{
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                view.getPaddingBottom()
        };
        view.setBackground(bg);
        view.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    public static void disallowParentIntercept(final View view, final boolean disallow) {
        ViewParent parent = view.getParent();
        if(parent != null){
            ViewParent ancestor = parent;
            // Every QMUIPullRefreshLayout ancestor at any depth is prepared first. The request
            // then goes to the direct parent, which passes it up the chain.
            while (ancestor != null){
                if(ancestor instanceof QMUIPullRefreshLayout){
                    QMUIPullRefreshLayout interceptor = (QMUIPullRefreshLayout)ancestor;
                    interceptor.openSafeDisallowInterceptTouchEvent();
                }
                ancestor = ancestor.getParent();
            }
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
