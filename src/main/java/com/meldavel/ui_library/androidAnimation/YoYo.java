/*
 * Starts a library animation chain by turning the local technique into the library enum of the
 * same name, so callers never touch the library enum.
 */
package com.meldavel.ui_library.androidAnimation;

/**
 * 动画入口: YoYo.with(Techniques.FadeIn).duration(1200).playOn(view)
 */
public class YoYo {

    public static com.daimajia.androidanimations.library.YoYo.AnimationComposer with(Techniques technique) {
        return com.daimajia.androidanimations.library.YoYo.with(
                com.daimajia.androidanimations.library.Techniques.valueOf(technique.name()));
    }
}
