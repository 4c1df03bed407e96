// Stand-in for florent37's ViewAnimator (com.github.florent37:viewanimator, not served): a small
// fluent animator on Android's property animators. animate(views) gives an AnimationBuilder that
// collects presets; duration, interpolator and start apply to all of them together.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private static final long DEFAULT_DURATION = 3000;

    private final List<AnimationBuilder> builders = new ArrayList<>();
    private long duration = DEFAULT_DURATION;
    private TimeInterpolator interpolator;
    private AnimatorSet running;

    public static AnimationBuilder animate(View... views) {
        ViewAnimator viewAnimator = new ViewAnimator();
        return viewAnimator.addBuilder(new AnimationBuilder(viewAnimator, views));
    }

    private AnimationBuilder addBuilder(AnimationBuilder builder) {
        builders.add(builder);
        return builder;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    ViewAnimator interpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /** Plays every collected animation together; a start while running restarts. */
    public ViewAnimator start() {
        cancel();
        List<Animator> animators = new ArrayList<>();
        for (AnimationBuilder builder : builders) {
            animators.addAll(builder.createAnimators());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        running = set;
        set.start();
        return this;
    }

    public void cancel() {
        if (running != null) {
            running.cancel();
            running = null;
        }
    }
}
