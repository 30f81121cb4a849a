/*
 * Toggles the favourite flag of the video shown in the activity. It keeps the activity's
 * VideoBean, MusicManager's current item (or, on the 收藏 tab, its list), the activity's list
 * adapter and the database entry in step, with each click first passing a repeat-click filter.
 * onClick builds a join point from the static part and hands it to onClickAdvice, which runs
 * onClickBody unless the click is a fast repeat. The order of steps in the body matters, because
 * each later step reads the flag the first step just flipped.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.utils.YLog;
import com.example.huoying.db.DownloadDBHelper;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

class VideoPlayerCollectClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
        final VideoPlayerActivity activity;

    VideoPlayerCollectClickListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }


    private static final void onClickBody(VideoPlayerCollectClickListener listener, View v, JoinPoint joinPoint) {
        // In both branches, the icon setter runs before setColl, so the icon and the bean flip
        // together on one click; for example, true becomes false with the un-favourite icon.
        if (listener.activity.videoBean.isColl()) {
            listener.activity.setIvUnColl();
            listener.activity.videoBean.setColl(false);
        } else {
            listener.activity.setIvColl();
            listener.activity.videoBean.setColl(true);
        }
        // The 收藏 tab's list holds copies from the database; it is rebuilt below instead.
        if (listener.activity.listType == 0) {
            ((VideoBean) MusicManager.getInstance().getCurItem()).setColl(listener.activity.videoBean.isColl());
        }
        // Refreshes the adapter only after the flag is copied, so its rows render the updated
        // value.
        listener.activity.playerRightListdapter.notifyDataSetChanged();
        // Persisted after the UI changes, keyed by the bean's id with the constant 2 passed as
        // given; the UI already shows the new state before this call.
        DownloadDBHelper.getInstance(listener.activity.getContext()).changeColl(2, listener.activity.videoBean.getId(), listener.activity.videoBean.isColl());
        // With the 收藏 tab shown, it lists the database again, so its rows and MusicManager's
        // list stay the same length and the playing video is found in it.
        if (listener.activity.listType == 1) {
            VideoPlayerActivity.showCollList(listener.activity);
        }
    }

    private static /* synthetic */ void ajc$preClinit() {
        Factory factory = new Factory("VideoPlayerActivity.java", VideoPlayerCollectClickListener.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.VideoPlayerCollectClickListener", "android.view.View", "v", "", "void"), 765);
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
     * The first View argument, which is v, keys the filter; a null v returns without toggling
     * anything.
     */
    private static final void onClickAdvice(VideoPlayerCollectClickListener listener, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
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
        // A fast second tap within 650 is dropped; otherwise it would flip the flag straight back.
        long intervalMillis = 650;
             if (!XClickUtil.isFastDoubleClick(target, intervalMillis)) {
            onClickBody(listener, v, joinPoint1);
        }
    }

}
