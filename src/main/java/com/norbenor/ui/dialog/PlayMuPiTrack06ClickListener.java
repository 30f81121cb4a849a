/*
 * Handles a click on tvTrack06 by reporting 0.2 to the dialog's listener, setting a matching fixed
 * title and cancelling the dialog, but only for clicks the SingleClickAspect throttle accepts. The
 * join-point description is created once at class load. Each onClick builds a join point around
 * the clicked view for onClickAdvice, which calls onClickBody when the click passes.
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

class PlayMuPiTrack06ClickListener implements View.OnClickListener {

    /**
     * One shared description, assigned in the static block before first use.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack06ClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack06ClickListener", "android.view.View", "v", "", "void"), 143);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack06ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // Passes the click on to the advice rather than acting on it directly.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack06ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
        // The arguments contain only v, so the first View found is v.
        for (Object o : args) {
            if (o instanceof View) {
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

    private static final void onClickBody(final PlayMuPiTrack06ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // The seek bar is left untouched; only the listener, the title and the dialog's state
        // change.
        listener.dialog.listener.onSpeedChangeListener(0.2f);
        listener.dialog.viewBinding.title.setText("音画调速：+0.2");
        listener.dialog.cancel();
    }

}
