/*
 * Handles a click on tvTrack08. When the SingleClickAspect throttle accepts it, -0.2 is reported to
 * the listener, the seek bar moves to progress 80 and the dialog is cancelled. Under onInit's
 * mapping, progress = value*100 + 100, position 80 is an offset of -0.2. The static join-point
 * description is prepared at class load, and each onClick passes its join point to onClickAdvice,
 * the only caller of onClickBody.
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

class PlayMuPiTrack08ClickListener implements View.OnClickListener {

    /**
     * Built once and shared, so each click allocates only the dynamic join point.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack08ClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack08ClickListener", "android.view.View", "v", "", "void"), 156);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack08ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // Every click, accepted or not, goes through the advice first.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack08ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
        // Without a View argument the click cannot be throttled and is dropped.
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onClickBody(listener, view, aroundJoinPoint);
        }

    }

    private static final void onClickBody(final PlayMuPiTrack08ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // onProgressChanged refreshes the title from the new position. The listener is called
        // here, since setProgress does not call onStopTrackingTouch.
        listener.dialog.listener.onSpeedChangeListener(-0.2f);
        listener.dialog.viewBinding.seekBar.setProgress(80);
        listener.dialog.cancel();
    }

}
