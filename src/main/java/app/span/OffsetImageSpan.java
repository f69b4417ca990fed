/*
 * Adds pixel offsets to a TintImageSpan: the image is drawn shifted right by startOffset and down
 * by verticalOffset, and when either horizontal offset is set the span reserves startOffset plus
 * endOffset beyond the image's intrinsic width.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * 支持往左右、上下移动距离的 ImageSpan。
 */
public class OffsetImageSpan extends TintImageSpan {

    private int startOffset = 0;
    private int endOffset = 0;
    private int verticalOffset = 0;

    public OffsetImageSpan(Drawable drawable, int verticalAlignment, int startOffset, int endOffset, int verticalOffset) {
        super(drawable, verticalAlignment);
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.verticalOffset = verticalOffset;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        canvas.translate(0, verticalOffset);
        super.draw(canvas, text, start, end, x + startOffset, top, y, bottom, paint);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (startOffset == 0 && endOffset == 0) {
            return super.getSize(paint, text, start, end, fm);
        }
        // 调一次 super.getSize，只是为了更新 TintImageSpan 那里 measuredWidth 的值
        super.getSize(paint, text, start, end, fm);
        // For example, an intrinsic width of 24 with offsets 4 and 6 reserves 34 pixels, and the
        // image is drawn from x + 4.
        return getDrawable().getIntrinsicWidth() + startOffset + endOffset;
    }
}
