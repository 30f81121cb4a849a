/*
 * Handles a click on tvTrack11 by sending -0.1 to the dialog's listener, setting a matching fixed
 * title and cancelling the dialog, provided the SingleClickAspect throttle accepts the click. A
 * join-point description is built once when the class loads. Each onClick wraps the click in a
 * join point, and onClickAdvice decides whether onClickBody runs.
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

class PlayMuPiTrack11ClickListener implements View.OnClickListener {

    /**
     * Initialised by the static block; all instances read the same value.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack11ClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack11ClickListener", "android.view.View", "v", "", "void"), 165);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack11ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // The advice gets the join point both as given and cast to ProceedingJoinPoint.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack11ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
        // Finds v as the first View argument, or nothing if v is null.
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

    private static final void onClickBody(final PlayMuPiTrack11ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // The listener goes first; a null listener throws before the title is set or the dialog is
        // cancelled. The title text ends with a space.
        listener.dialog.listener.onSpeedChangeListener(-0.1f);
        listener.dialog.viewBinding.title.setText("音画调速：-0.1 ");
        listener.dialog.cancel();
    }

}
