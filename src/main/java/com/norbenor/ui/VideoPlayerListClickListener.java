/*
 * Shows or hides the llRlist view in the activity's binding on each click, with each click first
 * passing a repeat-click filter. onClick creates an AspectJ join point from the static part built
 * at class load. onClickAdvice checks for @DoubleClick, then picks the clicked View out of the
 * join point's arguments and asks XClickUtil.isFastDoubleClick whether to run onClickBody.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.utils.YLog;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

class VideoPlayerListClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final VideoPlayerActivity activity;

    VideoPlayerListClickListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }


    private static final void onClickBody(VideoPlayerListClickListener listener, View v, JoinPoint joinPoint) {
        // Any state but View.VISIBLE, such as View.INVISIBLE, counts as hidden and becomes
        // visible. So two accepted clicks from visible give gone and then visible again.
        if (listener.activity.viewBinding.llRlist.getVisibility() == View.VISIBLE) {
            listener.activity.viewBinding.llRlist.setVisibility(View.GONE);
        } else {
            listener.activity.viewBinding.llRlist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs once from the static block and fills ajc$tjp_0 before any click arrives.
     */
    private static /* synthetic */ void ajc$preClinit() {
        Factory factory = new Factory("VideoPlayerActivity.java", VideoPlayerListClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.VideoPlayerListClickListener", "android.view.View", "v", "", "void"), 635);
    }

    static {
        ajc$preClinit();
    }

    @Override
    public void onClick(View v) {
        org.aspectj.lang.JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickAdvice(VideoPlayerListClickListener listener, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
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
        long intervalMillis = 650;
        if (!XClickUtil.isFastDoubleClick(target, intervalMillis)) {
            onClickBody(listener, v, joinPoint1);
        }
    }

}
