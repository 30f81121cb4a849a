/*
 * Advances MusicManager to its next play mode and updates the tvMode label to match, with each
 * click first passing a repeat-click filter. onClick wraps the click in a join point built from
 * ajc$tjp_0, and onClickAdvice decides whether onClickBody runs. The play mode lives in the
 * MusicManager singleton. The label is derived from it after the change and is not tracked
 * separately in the listener.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.manager.MusicManager;
import com.norbenor.utils.YLog;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

class VideoPlayerModeClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
           final VideoPlayerActivity activity;

    VideoPlayerModeClickListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }


    private static final void onClickBody(VideoPlayerModeClickListener listener, View v, JoinPoint joinPoint) {
        // Advances the mode before reading it, so the label shows the new mode rather than the old
        // one.
        MusicManager.getInstance().nextPlayType();
        // Mode 0 shows the sequential-play label and mode 2 the single-play label. Every other
        // value falls to the single-loop label, so an unexpected mode still gets that label.
        if (MusicManager.getInstance().getPlayType() == 0) {
            listener.activity.viewBinding.tvMode.setText("顺序播放");
        } else if (MusicManager.getInstance().getPlayType() == 2) {
            listener.activity.viewBinding.tvMode.setText("单曲播放");
        } else {
            listener.activity.viewBinding.tvMode.setText("单曲循环");
        }
    }

    private static /* synthetic */ void ajc$preClinit() {
        Factory factory = new Factory("VideoPlayerActivity.java", VideoPlayerModeClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.VideoPlayerModeClickListener", "android.view.View", "v", "", "void"), 647);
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
     * Uses the first View argument as the filter key; since that is v, a null v returns before the
     * mode changes.
     */
    private static final void onClickAdvice(VideoPlayerModeClickListener listener, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
        View target = null;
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
         // A tap that XClickUtil reports as fast for 650 is dropped, so one quick double tap
         // advances the mode only once.
         long intervalMillis = 650;
                // Only a click that passes here calls onClickBody, which both advances the mode
                // and rewrites the label.
                if (!XClickUtil.isFastDoubleClick(target, intervalMillis)) {
            onClickBody(listener, v, joinPoint1);
        }
    }

}
