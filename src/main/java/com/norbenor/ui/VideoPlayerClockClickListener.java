/*
 * Forwards a click to the activity's setClock behind a repeat-click filter. onClick creates a join
 * point from the static part built at class load. onClickAdvice then runs onClickBody straight
 * away for @DoubleClick methods, or only after XClickUtil.isFastDoubleClick returns false for the
 * clicked view. The activity reference passed to the constructor is the only per-instance state.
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

class VideoPlayerClockClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
     final VideoPlayerActivity activity;

    VideoPlayerClockClickListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }


    private static final void onClickBody(VideoPlayerClockClickListener listener, View v, JoinPoint joinPoint) {
        listener.activity.setClock();
    }

    /**
     * Called from the static block before any instance exists, so ajc$tjp_0 is never null when
     * onClick reads it.
     */
    private static /* synthetic */ void ajc$preClinit() {
        Factory factory = new Factory("VideoPlayerActivity.java", VideoPlayerClockClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.VideoPlayerClockClickListener", "android.view.View", "v", "", "void"), 718);
    }

    static {
        ajc$preClinit();
    }

    @Override
    public void onClick(View v) {
        org.aspectj.lang.JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }


    /**
     * Scans the join point's arguments for the first View to use as the filter key. With v as the
     * only argument, a null v means no key is found and setClock is never reached for that click.
     */
    private static final void onClickAdvice(VideoPlayerClockClickListener listener, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
        View target=null;
        YLog.d("aroundJoinPoint");

         Method method = ((MethodSignature) joinPoint1.getSignature()).getMethod();
        // methods marked @DoubleClick skip the fast-click filter
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClickBody(listener, v, joinPoint1);
            return;
        }
        for (Object next : joinPoint1.getArgs()) {
            if (next instanceof View) {
                target = (View) next;
                break;
            }
        }
        if (target == null) {
            return;
        }
        // Repeated clicks that XClickUtil judges fast within 650 are ignored rather than queued.
        long intervalMillis = 650;
        if (!XClickUtil.isFastDoubleClick(target, intervalMillis)) {
            onClickBody(listener, v, joinPoint1);
        }
    }

}
