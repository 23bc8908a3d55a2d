/*
 * Builds a fixed set of view animations and hands the same objects out through getters.
 * getInstance caches the first instance in a static field, so all callers share one set of
 * Animation objects, and the two setters swap an animation for every later caller. The slides at
 * parent scale move a view by the full width or height of its parent, while the two relative to
 * self move it by its own height. Durations are 500 ms except for the spin and the click pulse.
 */
package com.hi1080.windmillcamera.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtil {

    /**
     * Created on the first getInstance call and kept in this static field for the life of the
     * process.
     */
    private static AnimUtil animUtil;
    /**
     * Duration in milliseconds for every animation built here except the 800 ms spin and the 200
     * ms click pulse.
     */
    private static final long TIME = 500;
    private Animation rotateExitAnim;
    private Animation backEnterAnim;
    private Animation backExitAnim;
    private Animation bottomEnterAnim;
    private Animation bottomExitAnim;

    private Animation leftEnterAnim;
    private Animation leftExitAnim;

    private Animation rightEnterAnim;
    private Animation rightExitAnim;

    private Animation hideAnim;
    private Animation showAnim;

    private Animation recordAnim;

    private Animation mHiddenAction;
    private Animation mShowAction;

    private Animation alphaEnterAnim;
    private Animation alphaExitAnim;

    private Animation clickScaleAnim;
    private Animation bigToLittleAnim;
    private Animation littleToBigAnim;



    public AnimUtil(Context context) {
        // Slides in from one parent height above: with a 1000 px tall parent it starts at y =
        // -1000 and ends at 0.
        backEnterAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        backEnterAnim.setDuration(TIME);

        // Reverse of the entry above: moves up from 0 until the view sits fully above the parent.
        backExitAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        backExitAnim.setDuration(TIME);

        // The pairs from here on mirror the back pair, using +1.0 on Y for below, -1.0 on X for
        // left and +1.0 on X for right.
        bottomEnterAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        bottomEnterAnim.setDuration(TIME);

        bottomExitAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        bottomExitAnim.setDuration(TIME);

        leftEnterAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        leftEnterAnim.setDuration(TIME);

        leftExitAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        leftExitAnim.setDuration(TIME);

        rightEnterAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        rightEnterAnim.setDuration(TIME);

        rightExitAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        rightExitAnim.setDuration(TIME);

        // Spins about its own centre forever at constant speed, one pass per 800 ms. It stops at
        // 358 degrees, so each repeat's first frame is 2 degrees past the last frame of the pass
        // before.
        rotateExitAnim = new RotateAnimation(0, 358, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateExitAnim.setDuration(800);
        rotateExitAnim.setRepeatCount(RotateAnimation.INFINITE);
        rotateExitAnim.setInterpolator(new LinearInterpolator());

        hideAnim = new AlphaAnimation(1.0f, 0.0f);
        hideAnim.setDuration(TIME);

        showAnim = new AlphaAnimation(0.0f, 1.0f);
        showAnim.setDuration(TIME);

        // Blinks forever: REVERSE makes every second repeat run from transparent back to opaque,
        // so one full out-and-in cycle takes 1000 ms.
        recordAnim = new AlphaAnimation(1.0f, 0.0f);
        recordAnim.setDuration(TIME);
        recordAnim.setInterpolator(new LinearInterpolator());
        recordAnim.setRepeatCount(Animation.INFINITE);
        recordAnim.setRepeatMode(Animation.REVERSE);

        // RELATIVE_TO_SELF moves by the view's own height, so an 80 px bar slides 80 px up out of
        // place; mShowAction below brings it back down from there.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(TIME);
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
        mShowAction.setDuration(TIME);

        alphaEnterAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaEnterAnim.setDuration(TIME);

        alphaExitAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaExitAnim.setDuration(TIME);

        // Enlarges by 20% about the centre in 200 ms; without fill-after, the view returns to its
        // normal size when the animation ends.
        clickScaleAnim = new ScaleAnimation(1.0f,1.2f,1.0f,1.2f ,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        clickScaleAnim.setDuration(200);

        // Shrinks from double size; littleToBigAnim below grows from zero, both about the centre.
        bigToLittleAnim = new ScaleAnimation(2.0f,1.0f,2.0f,1.0f ,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        bigToLittleAnim.setDuration(TIME);

        littleToBigAnim = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f ,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        littleToBigAnim.setDuration(TIME);
    }

    /**
     * The context is only passed on the first call; later calls return the cached instance
     * whatever context they bring.
     */
    public static AnimUtil getInstance(Context context) {
        if (animUtil == null)
            animUtil = new AnimUtil(context);
        return animUtil;
    }

    public Animation getBackEnterAnim() {
        return backEnterAnim;
    }

    public Animation getmHiddenAction() {
        return mHiddenAction;
    }

    /**
     * Replaces the animation held by the shared instance, so every later getmHiddenAction caller
     * gets the new one.
     */
    public void setmHiddenAction(Animation mHiddenAction) {
        this.mHiddenAction = mHiddenAction;
    }

    public Animation getmShowAction() {
        return mShowAction;
    }

    public void setmShowAction(Animation mShowAction) {
        this.mShowAction = mShowAction;
    }

    public Animation getBackExitAnim() {
        return backExitAnim;
    }

    public Animation getBottomEnterAnim() {
        return bottomEnterAnim;
    }

    public Animation getBottomExitAnim() {
        return bottomExitAnim;
    }

    public Animation getLeftEnterAnim() {
        return leftEnterAnim;
    }

    public Animation getLeftExitAnim() {
        return leftExitAnim;
    }

    public Animation getRightEnterAnim() {
        return rightEnterAnim;
    }

    public Animation getRightExitAnim() {
        return rightExitAnim;
    }

    public Animation getRotateExitAnim() {
        return rotateExitAnim;
    }

    public Animation getRecordAnim() {
        return recordAnim;
    }

    public Animation getAlphaEnterAnim() {
        return alphaEnterAnim;
    }

    public Animation getAlphaExitAnim() {
        return alphaExitAnim;
    }

    public Animation getHideAnim() {
        return hideAnim;
    }

    public Animation getShowAnim() {
        return showAnim;
    }

    public Animation getClickScaleAnim() {
        return clickScaleAnim;
    }

    public Animation getBigToLittleAnim() {
        return bigToLittleAnim;
    }

    public Animation getLittleToBigAnim() {
        return littleToBigAnim;
    }
}
