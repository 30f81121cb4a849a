/*
 * Handles a click on tvTrackTwo. If the SingleClickAspect throttle accepts it, 0.7 is reported to
 * the listener, the seek bar moves to progress 170, which under onInit's mapping, progress =
 * value*100 + 100, is an offset of 0.7, and the dialog is cancelled. A static join-point
 * description is built when the class loads. onClick wraps each click and passes it to
 * onClickAdvice, which alone calls onClickBody.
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

class PlayMuPiTrackTwoClickListener implements View.OnClickListener {

    /**
     * Static so that all instances share one description; it is set before any click.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrackTwoClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrackTwoClickListener", "android.view.View", "v", "", "void"), 134);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrackTwoClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // Delegates entirely to the advice; without it the throttle would not apply.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrackTwoClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
        // A null view ends the call without running the body.
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onClickBody(listener, view, aroundJoinPoint);
        }

    }

    private static final void onClickBody(final PlayMuPiTrackTwoClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // The listener is called here because onStopTrackingTouch is not triggered by
        // setProgress; the bar and, through onProgressChanged, the title follow.
        listener.dialog.listener.onSpeedChangeListener(0.7f);
        listener.dialog.viewBinding.seekBar.setProgress(170);
        listener.dialog.cancel();
    }

}
