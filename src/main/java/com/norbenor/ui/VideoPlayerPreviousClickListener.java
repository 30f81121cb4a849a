/*
 * Moves playback to the previous item held by MusicManager and reloads the activity's player, with
 * each click first passing a repeat-click filter. onClick turns the click into an AspectJ join
 * point and hands it to onClickAdvice. That method runs onClickBody directly for @DoubleClick
 * methods, or otherwise when XClickUtil.isFastDoubleClick returns false. The MusicManager
 * singleton and the activity share the current item, and the body updates the manager before
 * reading its current item back.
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

class VideoPlayerPreviousClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
        final VideoPlayerActivity activity;

    VideoPlayerPreviousClickListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }


    private static final void onClickBody(VideoPlayerPreviousClickListener listener, View v, JoinPoint joinPoint) {
        // When preItem returns false, nothing else happens and the current media keeps playing as
        // before.
        if (MusicManager.getInstance().preItem()) {
            // Fetched only after preItem has moved the position, then cast to VideoBean, so the
            // manager must hold VideoBean items.
            listener.activity.setMedia((VideoBean) MusicManager.getInstance().getCurItem());
            // Must follow setMedia, so the player restarts on the item just set.
            listener.activity.upPlay();
        }
    }

    private static /* synthetic */ void ajc$preClinit() {
        Factory factory = new Factory("VideoPlayerActivity.java", VideoPlayerPreviousClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.VideoPlayerPreviousClickListener", "android.view.View", "v", "", "void"), 736);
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
     * With v as the sole argument, target is v; a null v returns early, so preItem is never called
     * for that click.
     */
    private static final void onClickAdvice(VideoPlayerPreviousClickListener listener, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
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
        // Clicks on the same view that XClickUtil reports as fast for the 650 interval are
        // discarded.
        long intervalMillis = 650;
         if (!XClickUtil.isFastDoubleClick(target, intervalMillis)) {
            onClickBody(listener, v, joinPoint1);
        }
    }

}
