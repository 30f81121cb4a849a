/*
 * Handles a click on tvTrack175 by reporting 0.5 to the listener, setting the seek bar to progress
 * 150 and cancelling the dialog, once the SingleClickAspect throttle accepts the click. Under
 * onInit's mapping, progress = value*100 + 100, position 150 is an offset of 0.5. The static
 * join-point description is built at class load, and onClick sends each click through onClickAdvice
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

class PlayMuPiTrack175ClickListener implements View.OnClickListener {

    /**
     * Prepared by the static block and shared by all instances.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack175ClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack175ClickListener", "android.view.View", "v", "", "void"), 123);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack175ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // The advice receives the join point in both its JoinPoint and ProceedingJoinPoint forms.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack175ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
        // Looks for the first View among the arguments; only v is there.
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

    private static final void onClickBody(final PlayMuPiTrack175ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // Moving the bar fires onProgressChanged, which only refreshes the title, so the listener
        // is called here; the dialog is then cancelled.
        listener.dialog.listener.onSpeedChangeListener(0.5f);
        listener.dialog.viewBinding.seekBar.setProgress(150);
        listener.dialog.cancel();
    }

}
