package veldavex;

import android.animation.ValueAnimator;
import android.view.View;

/** Scales the view to the animator's current value on both axes (AlarmActivity's bell pulse). */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public ProgressUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (Float) animation.getAnimatedValue();
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
