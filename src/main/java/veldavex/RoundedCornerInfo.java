package veldavex;

import android.graphics.Point;

/** A display's rounded corner as VeldaVexScheduler.getRoundedCornerInfo reads it. */
public final class RoundedCornerInfo {
    public final int position;
    public final int radius;
    public final Point center;

    public RoundedCornerInfo(int position, int radius, Point center) {
        this.position = position;
        this.radius = radius;
        this.center = center;
    }
}
