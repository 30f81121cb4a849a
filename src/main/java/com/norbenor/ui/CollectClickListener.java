/*
 * Handles a tap on the collect control of a row in the video player's side list. onClick wraps the
 * call in a join point built from the static part made when the class loads, and onClickAdvice
 * filters repeated taps before onClickBody flips the row's collected flag. When the row is the
 * video now playing, the body also updates the activity's own bean, its collect icon and the
 * current MusicManager item. It then redraws the list and stores the new flag through
 * DownloadDBHelper.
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

class CollectClickListener implements View.OnClickListener {
    /**
     * Built once in the static block when the class loads, so it is set before any onClick can
     * run, and every click shares it.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;
    final VideoPlayerActivity.PlayerRightListdapter.VH vh;
    final VideoBean bean;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("VideoPlayerActivity.java", CollectClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.norbenor.ui.CollectClickListener",
                        "android.view.View", "v", "", "void"), 1462);
    }

    CollectClickListener(VideoPlayerActivity.PlayerRightListdapter.VH vh, VideoBean bean) {
        this.vh = vh;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // The join point's only argument is v, and the advice takes its View from those arguments.
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
        onClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
    }

    // Drops a click that follows the previous one on the same view within 650 ms,
    // unless the clicked method carries @DoubleClick.
    private static final void onClickAdvice(CollectClickListener listener, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint joinPoint) {
        YLog.d("aroundJoinPoint");
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClickBody(listener, view, joinPoint);
            return;
        }
        View clickedView = null;
        // Only the first View argument counts, which here is v; a null v fails instanceof, so the
        // return below drops the click.
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onClickBody(listener, view, joinPoint);
        }
    }

    private static final void onClickBody(CollectClickListener listener, View v, JoinPoint point) {
        VideoPlayerActivity.PlayerRightListdapter.VH vh = listener.vh;
        VideoBean bean = listener.bean;
        // The row was inflated with the activity as its context.
        VideoPlayerActivity activity = (VideoPlayerActivity) vh.itemView.getContext();
        YLog.d("VideoPlayerActivity", bean.getId() + "=1111=" + activity.videoBean.getId());
        // The flag is toggled first so every later step sees the new value. For example, a
        // collected bean becomes uncollected, and the playing video's icon switches to the
        // uncollected state.
        bean.setColl(!bean.isColl());
        YLog.d("VideoPlayerActivity", "=12211=" + bean.isColl());
        // Ids are compared with equals, so a row for the video now playing keeps the activity's
        // separate bean object in step with the row's bean.
        if (bean.getId().equals(activity.videoBean.getId())) {
            activity.videoBean.setColl(bean.isColl());
            YLog.d("VideoPlayerActivity", "=122311=" + activity.videoBean.isColl());
            if (activity.videoBean.isColl()) {
                activity.setIvColl();
            } else {
                activity.setIvUnColl();
            }
            ((VideoBean) MusicManager.getInstance().getCurItem()).setColl(activity.videoBean.isColl());
        }
        activity.playerRightListdapter.notifyDataSetChanged();
        // The database write runs for every tapped row, whether or not it matches the playing
        // video.
        DownloadDBHelper.getInstance(activity.getContext()).changeColl(2, bean.getId(), bean.isColl());
    }
}
