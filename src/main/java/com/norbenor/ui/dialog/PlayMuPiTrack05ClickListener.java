/*
 * Handles a click on tvTrack05 by reporting an offset of 0.1 to the dialog's listener, showing a
 * matching fixed title and cancelling the dialog, provided the SingleClickAspect throttle accepts
 * the click. onClick builds a join point from the static description prepared at class load and
 * passes it to onClickAdvice. The advice calls onClickBody only for accepted clicks.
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

class PlayMuPiTrack05ClickListener implements View.OnClickListener {

    /**
     * Created once by the static block below; each click's join point is built from it.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    /**
     * Dialog whose listener, title view and cancel the body uses.
     */
    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack05ClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack05ClickListener", "android.view.View", "v", "", "void"), 66);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack05ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack05ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
        // Scans the join point's arguments, which hold just v, for the first View.
        for (Object o : args) {
            if (o instanceof View) {
                clickedView = ((View) o);
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        // A click inside the window is simply dropped: there is no report and no title change, and
        // the dialog stays open.
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onClickBody(listener, view, aroundJoinPoint);
        }

    }

    private static final void onClickBody(final PlayMuPiTrack05ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // The seek bar is not moved here, so it keeps the position it had before this click.
        listener.dialog.listener.onSpeedChangeListener(0.1f);
        listener.dialog.viewBinding.title.setText("音画调速：+0.1");
        listener.dialog.cancel();
    }

}
