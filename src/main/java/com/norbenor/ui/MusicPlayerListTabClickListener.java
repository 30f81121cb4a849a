/*
 * Switches the player screen back to its song-list tab. A click first passes the 650 ms
 * repeat-click filter shared by the player's listeners. It then gives the list title white text
 * and the highlight background, restores the favorites title to the colors the favorites-tab
 * listener gives the list title, and shows pager page 0. The listener keeps the activity it was
 * built with and reaches its views through viewBinding.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.utils.YLog;
import com.cast.R;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

class MusicPlayerListTabClickListener implements View.OnClickListener {
    /**
     * Static onClick descriptor, built once in the class initializer and combined with each click
     * into a JoinPoint.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    final MusicPlayerActivity activity;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MusicPlayerActivity.java", MusicPlayerListTabClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.norbenor.ui.MusicPlayerListTabClickListener", "android.view.View", "view",
                        "", "void"), 391);
    }

    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        onClick_aroundBody1$advice(this, view, joinPoint, SingleClickAspect.aspectOf(),
                (ProceedingJoinPoint)joinPoint);
    }

    // Drops a click repeated within 650 ms, unless the method is marked @DoubleClick
    private static final void onClick_aroundBody1$advice(MusicPlayerListTabClickListener listener, View view, JoinPoint joinPoint,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
        YLog.d("aroundJoinPoint");
        // The annotation is checked on onClick itself, so marking that method @DoubleClick turns
        // off repeat filtering.
        Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClick_aroundBody0(listener, view, proceedingPoint);
            return;
        }
        // The first View argument is checked for repeats; if there is none, the click is dropped.
        View clicked = null;
        for (Object arg : proceedingPoint.getArgs()) {
            if (arg instanceof View) {
                clicked = (View) arg;
                break;
            }
        }
        if (clicked == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clicked, 650L)) {
            onClick_aroundBody0(listener, view, proceedingPoint);
        }
    }

    MusicPlayerListTabClickListener(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Mirrors the favorites-tab listener with the two titles swapped, then shows pager index 0,
     * the "list" fragment added first in initView.
     */
    private static final void onClick_aroundBody0(MusicPlayerListTabClickListener listener, View view, JoinPoint joinPoint) {
        listener.activity.viewBinding.tvListTitle
                .setTextColor(listener.activity.getResources().getColor(R.color.white));
        listener.activity.viewBinding.tvListTitle.setBackgroundColor(0xFFDF4301);
        listener.activity.viewBinding.tvListCollect.setTextColor(0xFF516A77);
        listener.activity.viewBinding.tvListCollect.setBackgroundColor(0xFFEDEDEE);
        listener.activity.viewBinding.vpMusicList.setCurrentItem(0);
    }
}
