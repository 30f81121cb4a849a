package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.ui.dialog.PlayerPitchDialog;
import com.norbenor.utils.YLog;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for the pitch label; opens the pitch dialog. Clicks pass through the same 650 ms
 * throttle as the other buttons.
 */
class MusicPlayerActivity$3 implements View.OnClickListener {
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
        Factory factory = new Factory("MusicPlayerActivity.java", MusicPlayerActivity$3.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.norbenor.ui.MusicPlayerActivity$3", "android.view.View", "v", "",
                        "void"), 273);
    }

    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        onClick_aroundBody1$advice(this, view, joinPoint, SingleClickAspect.aspectOf(),
                (ProceedingJoinPoint)joinPoint);
    }

    // Drops a click repeated within 650 ms, unless the method is marked @DoubleClick
    private static final void onClick_aroundBody1$advice(MusicPlayerActivity$3 listener, View view, JoinPoint joinPoint,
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

    MusicPlayerActivity$3(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    private static final void onClick_aroundBody0(MusicPlayerActivity$3 listener, View view, JoinPoint joinPoint) {
        // The dialog is created on the first click and reused afterwards. It receives pitch_i and
        // pitch_j as they are at that moment, and later clicks only show the same instance again.
        // Both callbacks write into the activity, so key choices outlive the dialog being hidden.
        if (listener.activity.playerPitchDialog == null) {
            MusicPlayerActivity activity = listener.activity;
            activity.playerPitchDialog = new PlayerPitchDialog(activity, activity.pitch_i, activity.pitch_j,
                    new MusicPlayerActivity$3$1(listener), new MusicPlayerActivity$3$2(listener));
        }
        listener.activity.playerPitchDialog.show();
    }
}
