// Stand-in for florent37's AnimationBuilder (com.github.florent37:viewanimator, not served): the
// animation presets for the views of one ViewAnimator.animate call.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnimationBuilder {

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<String> properties = new ArrayList<>();
    private final List<float[]> values = new ArrayList<>();

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    private AnimationBuilder property(String property, float... steps) {
        properties.add(property);
        values.add(steps);
        return this;
    }

    /** Alpha from transparent to opaque. */
    public AnimationBuilder fadeIn() {
        return property("alpha", 0f, 0.25f, 0.5f, 0.75f, 1f);
    }

    /** Up and back down twice, the second time lower, relative to the view's height. */
    public AnimationBuilder bounce() {
        float height = 0;
        for (View view : views) {
            height = Math.max(height, view.getHeight());
        }
        float up = height > 0 ? height / 3f : 30f;
        return property("translationY", 0f, 0f, -up, 0f, -up / 2f, 0f, 0f);
    }

    /** Side to side with shrinking swings. */
    public AnimationBuilder shake() {
        return property("translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f);
    }

    /** Speeds the animations up from a slow start. */
    public ViewAnimator accelerate() {
        return viewAnimator.interpolator(new AccelerateInterpolator());
    }

    public AnimationBuilder duration(long duration) {
        viewAnimator.duration(duration);
        return this;
    }

    public ViewAnimator start() {
        return viewAnimator.start();
    }

    List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            if (view == null) {
                continue;
            }
            for (int i = 0; i < properties.size(); i++) {
                float[] steps = values.get(i);
                animators.add(ObjectAnimator.ofFloat(view, properties.get(i), Arrays.copyOf(steps, steps.length)));
            }
        }
        return animators;
    }
}
