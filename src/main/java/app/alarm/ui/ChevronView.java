/*
 * View that draws an upward-pointing chevron, a stroked line from the bottom-left corner up to the
 * top centre and down to the bottom-right, at a fixed measured size.
 */
package app.alarm.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import ir.zalbenix.app.alarm.AlarmActivity;

public final class ChevronView extends View {
    public final int width;
    public final int height;
    public final Paint paint;
    public final int strokeWidth;

    public ChevronView(AlarmActivity alarmActivity, int width, int height, int strokeWidth, int color) {
        super(alarmActivity);
        this.width = width;
        this.height = height;
        this.strokeWidth = strokeWidth;
        Paint paint = new Paint(1);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint = paint;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        // Points are inset by half the stroke width so the round caps and join are not clipped at
        // the view edges. For example, stroke 6 insets every point by 3 px.
        float f = ((float) this.strokeWidth) / 2.0f;
        Path path = new Path();
        path.moveTo(f, ((float) getHeight()) - f);
        path.lineTo(((float) getWidth()) / 2.0f, f);
        path.lineTo(((float) getWidth()) - f, ((float) getHeight()) - f);
        canvas.drawPath(path, this.paint);
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always the constructor's width and height, whatever the parent asks for.
        setMeasuredDimension(this.width, this.height);
    }
}
