/*
 * Overrides the library shimmer setters only so they return this subclass, which keeps the local
 * type through chained calls.
 */
package com.meldavel.ui_library.shimmerTextView;

/**
 * ShimmerTextView 的闪光动画, direction 0 为从左到右
 */
public class Shimmer extends com.romainpiel.shimmer.Shimmer {

    @Override
    public Shimmer setStartDelay(long startDelay) {
        super.setStartDelay(startDelay);
        return this;
    }

    @Override
    public Shimmer setDuration(long duration) {
        super.setDuration(duration);
        return this;
    }

    @Override
    public Shimmer setDirection(int direction) {
        super.setDirection(direction);
        return this;
    }
}
