/*
 * Frame layout that turns an upward drag over its children into a swipe-to-dismiss gesture.
 * dispatchTouchEvent records the down point and watches moves until a mostly vertical upward drag
 * passes the touch slop. It then takes the gesture from the children, reports each drag distance
 * to dragHandler and, on release, calls swipeCallback with the final distance and vertical
 * velocity. The fields downX, downY, dragging and velocityTracker are per-gesture state, reset on
 * every down event and by resetTracking.
 */
package app.alarm.ui;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import ir.zalbenix.app.alarm.AlarmActivity;

import app.sequences.CallbackFunction;

public final class SwipeDismissLayout extends FrameLayout {
    /**
     * Called once when a drag ends with (distance, velocity); a cancelled drag passes zero for
     * both.
     */
    public final ActivityTransition swipeCallback;
    /**
     * Receives the current upward distance in pixels, clamped at zero, on every move while
     * dragging.
     */
    public final CallbackFunction dragHandler;
    public final int touchSlop;
    public float downX;
    public float downY;
    public boolean dragging;
    public VelocityTracker velocityTracker;

    public SwipeDismissLayout(
            AlarmActivity context,
            CallbackFunction dragHandler,
            ActivityTransition swipeCallback
    ) {
        super(context);
        this.dragHandler = dragHandler;
        this.swipeCallback = swipeCallback;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Recycles the tracker and clears dragging, so any velocity must be read before this call.
     */
    public final void resetTracking() {
        VelocityTracker tracker = this.velocityTracker;
        if (tracker != null) {
            tracker.recycle();
        }
        this.velocityTracker = null;
        this.dragging = false;
    }

    /**
     * Returning true for the down event keeps the rest of the gesture coming to this layout even
     * when no child consumes it.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        float zero = 0.0f;
        Float valueOf = 0.0f;
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 0) {
            ActivityTransition callback = this.swipeCallback;
            if (actionMasked != 1) {
                boolean wasDragging = this.dragging;
                if (actionMasked != 2) {
                    if (actionMasked != 3) {
                        // Other actions, such as secondary pointers, are swallowed while dragging
                        // and otherwise passed to the children.
                        if (wasDragging) {
                            return true;
                        }
                    } else {
                        // A cancel during a drag reports zero distance and velocity, which never
                        // counts as a fling in ActivityTransition.
                        if (wasDragging) {
                            resetTracking();
                            callback.invoke(valueOf, valueOf);
                            return true;
                        }
                        resetTracking();
                    }
                } else {
                    if (!wasDragging) {
                        float dy = downY - motionEvent.getY();
                        float dx = Math.abs(motionEvent.getX() - downX);
                        // Take over only a mostly vertical upward move past the touch slop
                        if (dy > (float) touchSlop && dy > dx) {
                            this.dragging = true;
                            // Children receive a copy of the event turned into a cancel, so they
                            // drop their pressed state. For example, with slop 8, a move from y
                            // 500 to 490 with 3 px of sideways motion starts the drag.
                            MotionEvent obtain = MotionEvent.obtain(motionEvent);
                            obtain.setAction(3);
                            super.dispatchTouchEvent(obtain);
                            obtain.recycle();
                        }
                    }
                    if (this.dragging) {
                        VelocityTracker tracker = this.velocityTracker;
                        if (tracker != null) {
                            tracker.addMovement(motionEvent);
                        }
                        float dy = downY - motionEvent.getY();
                        // Dragging back below the start point reports 0 rather than a negative
                        // distance.
                        Float distance = !(dy < 0.0f) ? dy : zero;
                        this.dragHandler.invoke(distance);
                        return true;
                    }
                }
            } else {
                if (this.dragging) {
                    VelocityTracker tracker = this.velocityTracker;
                    if (tracker != null) {
                        tracker.addMovement(motionEvent);
                    }
                    VelocityTracker tracker2 = this.velocityTracker;
                    if (tracker2 != null) {
                        // Velocity is in pixels per second, and a negative Y velocity means
                        // upward.
                        tracker2.computeCurrentVelocity(1000);
                    }
                    VelocityTracker tracker3 = this.velocityTracker;
                    float velocity = tracker3 != null ? tracker3.getYVelocity() : 0.0f;
                    float dy = downY - motionEvent.getY();
                    float distance = !(dy < 0.0f) ? dy : zero;
                    resetTracking();
                    callback.invoke(distance, velocity);
                    return true;
                }
                resetTracking();
            }
            return super.dispatchTouchEvent(motionEvent);
        }
        this.downX = motionEvent.getX();
        this.downY = motionEvent.getY();
        this.dragging = false;
        VelocityTracker tracker = this.velocityTracker;
        if (tracker != null) {
            tracker.recycle();
        }
        // Each gesture gets a fresh tracker seeded with the down event, replacing any tracker left
        // from an unfinished gesture.
        VelocityTracker newTracker = VelocityTracker.obtain();
        newTracker.addMovement(motionEvent);
        this.velocityTracker = newTracker;
        super.dispatchTouchEvent(motionEvent);
        return true;
    }
}
