/*
 * Fixed-size view that draws an open ring: a stroked arc of 300 degrees starting at 30 degrees,
 * centred in the view, with rounded ends.
 */
package app.alarm.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import ir.zalbenix.app.alarm.AlarmActivity;

public final class ArcProgressView extends View {
    /**
     * Width and height in pixels; onMeasure reports this value for both, ignoring the parent's
     * constraints.
     */
    public final int size;
    public final Paint paint;
    public final float startAngle;
    public final float sweepAngle;

    public ArcProgressView(AlarmActivity alarmActivity, int size, int strokeWidth) {
        super(alarmActivity);
        this.size = size;
        this.startAngle = 30.0f;
        this.sweepAngle = 300.0f;
        Paint paint = new Paint(1);
        paint.setColor(paint.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint = paint;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        float f = (float) this.size;
        Paint paint = this.paint;
        // The value named strokeWidth holds the radius: half the size minus half the stroke, which
        // keeps the stroke's outer edge inside the square. For example, size 100 and stroke 10
        // give radius 45 with the outer edge at 50.
        float strokeWidth = (f - paint.getStrokeWidth()) / 2.0f;
        RectF rectF = new RectF((((float) getWidth()) / 2.0f) - strokeWidth, (((float) getHeight()) / 2.0f) - strokeWidth, (((float) getWidth()) / 2.0f) + strokeWidth, (((float) getHeight()) / 2.0f) + strokeWidth);
        canvas.drawArc(rectF, this.startAngle, this.sweepAngle, false, paint);
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = this.size;
        setMeasuredDimension(size, size);
    }
}
