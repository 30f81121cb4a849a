/*
 * Shows or hides the llRlist view in the activity's binding on each click, with each click first
 * passing a repeat-click filter. onClick creates an AspectJ join point from the static part built
 * at class load. onClickAdvice checks for @DoubleClick, then picks the clicked View out of the
 * join point's arguments and asks XClickUtil.isFastDoubleClick whether to run onClickBody. The
 * activity's viewBinding is cast to ActivityVideoPlayerBinding on each use, so it must hold that
 * type.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.utils.YLog;
import com.example.huoying.databinding.ActivityVideoPlayerBinding;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

class VideoPlayerActivity$7 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final VideoPlayerActivity activity;

    VideoPlayerActivity$7(final VideoPlayerActivity activity) {
        this.activity = activity;
    }


    private static final void onClickBody(VideoPlayerActivity$7 listener, View v, JoinPoint joinPoint) {
        // 0 is View.VISIBLE and 8 is View.GONE. Any other state, such as View.INVISIBLE, counts as
        // hidden and becomes visible. So two accepted clicks from visible give gone and then
        // visible again.
        if (((ActivityVideoPlayerBinding) listener.activity.viewBinding).llRlist.getVisibility() == 0) {
            ((ActivityVideoPlayerBinding) listener.activity.viewBinding).llRlist.setVisibility(8);
        } else {
            ((ActivityVideoPlayerBinding) listener.activity.viewBinding).llRlist.setVisibility(0);
        }
    }

    /**
     * Runs once from the static block and fills ajc$tjp_0 before any click arrives.
     */
    private static /* synthetic */ void ajc$preClinit() {
        Factory factory = new Factory("VideoPlayerActivity.java", VideoPlayerActivity$7.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.VideoPlayerActivity$7", "android.view.View", "v", "", "void"), 635);
    }

    static {
        ajc$preClinit();
    }

    @Override
    public void onClick(View v) {
        org.aspectj.lang.JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickAdvice(VideoPlayerActivity$7 listener, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
        View target = null;
        YLog.d("aroundJoinPoint");

        Method method = ((MethodSignature) joinPoint1.getSignature()).getMethod();
        // methods marked @DoubleClick skip the fast-click filter
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClickBody(listener, v, joinPoint1);
            return;
        }
        // Walks the arguments by index and stops at the first View. For onClick that is v, and
        // when v is null the loop ends with target still null.
        Object[] args = joinPoint1.getArgs();
        int length = args.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            Object arg = args[i];
            if (arg instanceof View) {
                target = (View) arg;
                break;
            }
            i++;
        }
        // A click with no View argument never reaches onClickBody, so the list's visibility is
        // left unchanged.
        if (target == null) {
            return;
        }
        // Clicks that XClickUtil reports as fast for this 650 interval are ignored, so a rapid
        // double tap does not toggle the list twice.
        long intValue = (long) 650;
        if (!XClickUtil.isFastDoubleClick(target, intValue)) {
            onClickBody(listener, v, joinPoint1);
        }
    }

}
