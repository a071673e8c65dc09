/*
 * Lists the animations YoYo.with accepts; each name must match a technique in the animation
 * library.
 */
package com.meldavel.ui_library.androidAnimation;

/**
 * YoYo 可以播放的动画
 */
public enum Techniques {
    FadeIn, FlipInX
}
