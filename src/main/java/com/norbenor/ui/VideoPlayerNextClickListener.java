/*
 * Moves playback to the next item held by MusicManager and reloads the activity's player, with
 * each click first passing a repeat-click filter. onClick builds a join point from the static part
 * and passes it to onClickAdvice, which decides whether onClickBody runs. The player state is
 * shared through the MusicManager singleton and the activity, so the click changes the manager's
 * current item before the activity reads it back.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.utils.YLog;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

class VideoPlayerNextClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
       final VideoPlayerActivity activity;

    VideoPlayerNextClickListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }


    /**
     * nextItem's boolean gates the whole update: when it returns false, the activity's media and
     * playback are left as they were.
     */
    private static final void onClickBody(VideoPlayerNextClickListener listener, View v, JoinPoint joinPoint) {
        if (MusicManager.getInstance().nextItem()) {
           // Read after nextItem, so getCurItem returns the item just moved to; the cast means the
           // manager's current item must be a VideoBean here.
            listener.activity.setMedia((VideoBean) MusicManager.getInstance().getCurItem());
           // Called after setMedia, so playback uses the new media.
           listener.activity.upPlay();
        }
    }

    private static /* synthetic */ void ajc$preClinit() {
        Factory factory = new Factory("VideoPlayerActivity.java", VideoPlayerNextClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.VideoPlayerNextClickListener", "android.view.View", "v", "", "void"), 726);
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
     * The first View argument is the filter key. Since v is onClick's only argument, a null v ends
     * the method before nextItem is called.
     */
    private static final void onClickAdvice(VideoPlayerNextClickListener listener, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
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
         // A fast repeat on the same view within 650 is dropped, so rapid taps cannot skip several
         // items at once unless XClickUtil lets them through.
         long intervalMillis = 650;
         if (!XClickUtil.isFastDoubleClick(target, intervalMillis)) {
            onClickBody(listener, v, joinPoint1);
        }
    }

}
