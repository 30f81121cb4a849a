/*
 * Handles a click on tvTrack1, subject to the SingleClickAspect throttle. An accepted click
 * reports an offset of 0 to the listener, sets the title to zero, returns the seek bar to its zero
 * point and cancels the dialog. The join-point description is created once at class load. Each
 * onClick turns the click into a join point for onClickAdvice, which runs onClickBody when the
 * click is accepted.
 */
package com.norbenor.ui.dialog;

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

class PlayMuPiTrack1ClickListener implements View.OnClickListener {

    /**
     * Built once in the static block and reused for every click on any instance.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack1ClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack1ClickListener", "android.view.View", "v", "", "void"), 88);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack1ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // Hands the join point to the advice as both JoinPoint and ProceedingJoinPoint.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack1ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
        YLog.d("aroundJoinPoint");
        final Method method = ((MethodSignature) aroundJoinPoint.getSignature()).getMethod();
        final DoubleClick doubleClick = method != null ? method.getAnnotation(DoubleClick.class) : null;
        if (doubleClick != null) {
            onClickBody(listener, view, aroundJoinPoint);
            return;
        }
        View clickedView;
        Object[] args = aroundJoinPoint.getArgs();
        clickedView = null;
        for (Object o : args) {
            if (o instanceof View) {
                clickedView = ((View) o);
                break;
            }
        }
        // With no View among the arguments the click is discarded before the throttle is
        // consulted.
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onClickBody(listener, view, aroundJoinPoint);
        }
    }

    private static final void onClickBody(final PlayMuPiTrack1ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        listener.dialog.listener.onSpeedChangeListener(0);
        listener.dialog.viewBinding.title.setText("音画调速：0");
        // Progress 100 is the zero point of onInit's mapping. If the bar was elsewhere,
        // onProgressChanged fires and rewrites the title from the bar, replacing the text set just
        // above.
        listener.dialog.viewBinding.seekBar.setProgress(100);
        listener.dialog.cancel();
    }

}
