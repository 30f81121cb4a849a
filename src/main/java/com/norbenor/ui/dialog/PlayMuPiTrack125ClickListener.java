/*
 * Handles a click on tvTrack125 by reporting -0.1 to the listener, moving the seek bar to progress
 * 90 and then cancelling the dialog, when the SingleClickAspect throttle accepts the click. Under
 * onInit's mapping, progress = value*100 + 100, position 90 stands for an offset of -0.1. A static
 * join-point description is prepared at class load. onClick routes each click through onClickAdvice
 * to onClickBody.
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

class PlayMuPiTrack125ClickListener implements View.OnClickListener {

    /**
     * One description for all instances, assigned before any instance can be created.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack125ClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack125ClickListener", "android.view.View", "v", "", "void"), 101);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack125ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // All clicks pass through the advice, which alone decides whether the body runs.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack125ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
                // The sole argument is v; a null v leaves clickedView null and the click is ignored.
                clickedView = ((View) o);
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onClickBody(listener, view, aroundJoinPoint);
        }
    }

    private static final void onClickBody(final PlayMuPiTrack125ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // setProgress triggers onProgressChanged, which updates the title, but not
        // onStopTrackingTouch, so the offset is reported to the listener here.
        listener.dialog.listener.onSpeedChangeListener(-0.1f);
        listener.dialog.viewBinding.seekBar.setProgress(90);
        listener.dialog.cancel();
    }

}
