/*
 * An ImageSpan whose drawable can be tinted from a theme color attribute and re-tinted when the
 * QMUI skin changes, with an optional middle alignment and width overrides. applyTint records the
 * attribute and tints at once, handle resolves it again against each new theme, and getSize stores
 * the width it reports in measuredWidth.
 */
package app.span;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.annotation.Nullable;

import com.qmuiteam.qmui.skin.IQMUISkinHandlerSpan;
import com.qmuiteam.qmui.skin.QMUISkinHelper;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.span.QMUIAlignMiddleImageSpan;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import app.ui.ThemeAttrs;

/**
 * 设置了 tint 属性的 ImageSpan
 */

public class TintImageSpan extends ImageSpan implements IQMUISkinHandlerSpan {

    //用于着色的颜色 attr
    private int tintColor;
    @Nullable
    private Drawable mutableDrawable;
    //计算得到的 span 宽度
    private int measuredWidth;
    //大于 0 时，span 宽度取一个汉字宽度的这个倍数
    private float scaleFactor = -1f;

    public TintImageSpan(Drawable drawable, int verticalAlignment) {
        // Mutating first gives this span its own drawable state, so tinting it does not change
        // other drawables loaded from the same resource.
        super(drawable.mutate(), verticalAlignment);
        mutableDrawable = getDrawable();
        scaleFactor = 0f;
    }

    public void applyTint(View view, int tintColor) {
        this.tintColor = tintColor;
        // Tinting waits for a view and a nonzero attribute, but the attribute is stored either
        // way, so a later handle call can still apply it.
        if (mutableDrawable != null && view != null && tintColor != 0) {
            QMUIDrawableHelper.setDrawableTintColor(mutableDrawable, QMUISkinHelper.getSkinColor(view, tintColor));
            view.invalidate();
        }
    }

    @Override
    public void handle(View view, QMUISkinManager target, int index, Resources.Theme theme) {
        if (tintColor != 0) {
            int tintColor = ThemeAttrs.resolveColor(theme, this.tintColor);
            QMUIDrawableHelper.setDrawableTintColor(mutableDrawable, tintColor);
        }
    }

    private boolean useBoundsWidth = false;

    /**
     * 强制使用 drawable 的 bounds 来决定 span 的宽度
     *
     * @param useBoundsWidth 是否使用 {@link Drawable#getBounds()} 的 right 作为当前的 span 宽度
     */
    public void setUseBoundsWidth(boolean useBoundsWidth) {
        this.useBoundsWidth = useBoundsWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (mVerticalAlignment == QMUIAlignMiddleImageSpan.ALIGN_MIDDLE) { // 自定义对齐方式：图片在字体的 top 与 bottom 之间垂直居中
            Drawable drawable = mutableDrawable;
            canvas.save();

            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int yTop = y + fontMetrics.top;
            int yBottom = y + fontMetrics.bottom;
            // Centers the bounds height within the font's top-to-bottom band. With y = 100, top =
            // -40, bottom = 10 and a 30-pixel image, the band is 60..110, transY = (50 - 30) / 2 =
            // 10, and drawing starts at 70.
            int transY = (yBottom - yTop - (drawable.getBounds().bottom - drawable.getBounds().top)) / 2;

            canvas.translate(x, yTop + transY);
            drawable.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // With useBoundsWidth the parent is skipped, so fm is left as it was passed in.
        measuredWidth = useBoundsWidth ? getDrawable().getBounds().right : super.getSize(paint, text, start, end, fm);
        if (scaleFactor > 0f) {
            measuredWidth = (int) (paint.measureText("子") * scaleFactor);
        }
        return measuredWidth;
    }
}
