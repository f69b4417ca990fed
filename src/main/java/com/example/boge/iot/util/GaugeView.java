/*
 * Draws the gauge from fields that each setter changes before calling invalidate, so a new value
 * or range shows on the next draw. onDraw sizes everything from the smaller side of the view.
 * sweep turns any value into an angle along the 270° track, clamped to its ends. The fill and the
 * ticks both use sweep, so the ticks line up with the fill.
 */
package com.example.boge.iot.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc gauge for the temperature: a 270° track from min to max, filled up to the value in the
 * gauge colour, ticks from firstTick to lastTick every tickStep, the end ticks labelled, and the
 * value in the middle through the label format plus the unit. A value of 0 (device off) shows an
 * empty gauge with no text.
 */
public class GaugeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String format = "%.1f";
    private float max = 100, min = 0;
    private int tickStep = 10, firstTick = 0, lastTick = 100;
    private String unit = "";
    private int color = Color.GREEN;
    private float value;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelFormat(String format, float max, float min, int tickStep, int firstTick, int lastTick) {
        this.format = format;
        this.max = max;
        this.min = min;
        // A step of at least 1 keeps the tick loop in onDraw advancing.
        this.tickStep = Math.max(1, tickStep);
        this.firstTick = firstTick;
        this.lastTick = lastTick;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    private float sweep(float v) {
        // Example: min 0, max 100 and value 25 give 0.25 of 270, a 67.5° sweep; values outside the
        // range stop at 0° or 270°.
        return 270f * Math.max(0f, Math.min(1f, (v - min) / (max - min)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        // Example: a 240 px square view gives stroke 20 and r 100, so the stroked track stays
        // inside the view.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - stroke;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        // Canvas angles run clockwise from three o'clock, so starting at 135° the track goes from
        // the lower left over the top to the lower right.
        canvas.drawArc(oval, 135, 270, false, paint);
        if (value > 0) {
            paint.setColor(color);
            canvas.drawArc(oval, 135, sweep(value), false, paint);
        }
        paint.setStrokeWidth(stroke / 4);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(stroke * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int t = firstTick; t <= lastTick; t += tickStep) {
            double a = Math.toRadians(135 + sweep(t));
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(cx + cos * (r - stroke), cy + sin * (r - stroke), cx + cos * (r - stroke * 1.6f), cy + sin * (r - stroke * 1.6f), paint);
            // Labels appear only at ticks equal to firstTick or lastTick. If lastTick is not
            // firstTick plus a whole number of steps, the last label is never drawn.
            if (t == firstTick || t == lastTick) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(String.valueOf(t), cx + cos * (r - stroke * 2.8f), cy + sin * (r - stroke * 2.8f), paint);
            }
        }
        if (value > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(size / 7f);
            canvas.drawText(String.format(format, value) + unit, cx, cy + size / 20f, paint);
        }
    }
}
