package es.claucookie.miniequalizerlibrary;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mini-equalizer library's view, whose one served version lacks
 * setAnimationDuration: three bars that grow and shrink over the given duration.
 */
public class EqualizerView extends LinearLayout {
    private final List<View> bars = new ArrayList<>();
    private final List<ObjectAnimator> animators = new ArrayList<>();
    private int duration = 3000;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 3; i++) {
            View bar = new View(context);
            bar.setBackgroundColor(0xFF4FC3F7);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(2, 0, 2, 0);
            addView(bar, params);
            bars.add(bar);
        }
        stopBars();
    }

    public void setAnimationDuration(int duration) {
        this.duration = duration;
    }

    public void animateBars() {
        stopBars();
        for (int i = 0; i < bars.size(); i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(bars.get(i), "scaleY", 0.2f, 1f - 0.25f * i, 0.5f, 0.3f + 0.3f * i, 0.2f);
            animator.setDuration(duration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            animators.add(animator);
        }
    }

    public void stopBars() {
        for (ObjectAnimator animator : animators) animator.cancel();
        animators.clear();
        for (View bar : bars) bar.setScaleY(0.2f);
    }

    public boolean isAnimating() {
        return !animators.isEmpty();
    }
}
