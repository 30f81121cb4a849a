/*
 * Forwards a click to the activity's setParagraph, after the same repeat-click filtering the
 * activity's other listeners use. onClick wraps the call in an AspectJ join point built from
 * ajc$tjp_0 and passes it, with the SingleClickAspect instance, to onClickAdvice. That method
 * calls onClickBody directly for @DoubleClick methods. Otherwise it calls onClickBody only when
 * XClickUtil does not report a fast repeat on the clicked view.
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

class VideoPlayerParagraphClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
      final VideoPlayerActivity activity;

    VideoPlayerParagraphClickListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }


    private static final void onClickBody(VideoPlayerParagraphClickListener listener, View v, JoinPoint joinPoint) {
        listener.activity.setParagraph();
    }

    /**
     * Runs once from the static block and records onClick's signature in ajc$tjp_0, which every
     * later makeJP call reuses.
     */
    private static /* synthetic */ void ajc$preClinit() {
        Factory factory = new Factory("VideoPlayerActivity.java", VideoPlayerParagraphClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.VideoPlayerParagraphClickListener", "android.view.View", "v", "", "void"), 711);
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
     * The key view comes from the join point's arguments; because v is onClick's sole argument, a
     * null v leaves target null and the method returns without calling setParagraph.
     */
    private static final void onClickAdvice(VideoPlayerParagraphClickListener listener, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
        View target = null;
        YLog.d("aroundJoinPoint");

         Method method = ((MethodSignature) joinPoint1.getSignature()).getMethod();
        // methods marked @DoubleClick skip the fast-click filter
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClickBody(listener, v, joinPoint1);
            return;
        }
        for (Object obj : joinPoint1.getArgs()) {
            if (obj instanceof View) {
                target = (View) obj;
                break;
            }
        }

        if (target == null) {
            return;
        }
        // A click on the same view that XClickUtil reports as too soon for this 650 interval is
        // dropped; any other click reaches onClickBody.
        long intervalMillis = 650;
        if (!XClickUtil.isFastDoubleClick(target, intervalMillis)) {
            onClickBody(listener, v, joinPoint1);
        }
    }

}
