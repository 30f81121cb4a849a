package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.manager.MusicManager;
import com.norbenor.net.bean.Song;
import com.norbenor.utils.YLog;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for the previous button. It switches to the preceding list item and marks the
 * screen as playing. Clicks pass through the 650 ms throttle.
 */
class MusicPlayerActivity$5 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0;

    final MusicPlayerActivity activity;

    static {
        ajc$preClinit();
    }

    /**
     * Describes this onClick as a method-execution join point. It is built once, when the class
     * loads.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MusicPlayerActivity.java", MusicPlayerActivity$5.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.norbenor.ui.MusicPlayerActivity$5", "android.view.View", "v", "",
                        "void"), 315);
    }

    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        onClick_aroundBody1$advice(this, view, joinPoint, SingleClickAspect.aspectOf(),
                (ProceedingJoinPoint)joinPoint);
    }

    // Drops a click repeated within 650 ms, unless the method is marked @DoubleClick
    private static final void onClick_aroundBody1$advice(MusicPlayerActivity$5 listener, View view, JoinPoint joinPoint,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
        YLog.d("aroundJoinPoint");
        Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClick_aroundBody0(listener, view, proceedingPoint);
            return;
        }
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

    MusicPlayerActivity$5(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    private static final void onClick_aroundBody0(MusicPlayerActivity$5 listener, View view, JoinPoint joinPoint) {
        // When preItem() returns false, nothing changes: the current track keeps playing and the
        // button state stays as it is. When it succeeds, setMedia prepares the new item, and
        // playback starts from onPrepared.
        if (MusicManager.getInstance().preItem()) {
            Song curItem = (Song) MusicManager.getInstance().getCurItem();
            listener.activity.setMedia(curItem);
            listener.activity.upPlay();
        }
    }
}
