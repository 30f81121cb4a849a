/*
 * Handles a click on tvTrack075. If the SingleClickAspect throttle accepts it, the dialog's
 * listener receives 0.3, the title shows a matching fixed text and the dialog is cancelled. The
 * class builds its join-point description once when loaded. onClick wraps each click in a join
 * point and passes it to onClickAdvice, and that advice is the only caller of onClickBody.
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

class PlayMuPiTrack075ClickListener implements View.OnClickListener {

    /**
     * Static and shared across instances; the static initializer fills it before the first click.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack075ClickListener.class);
        // Records that the join point is the execution of onClick(View) in this class; the
        // signature lookup in the advice relies on it.
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack075ClickListener", "android.view.View", "v", "", "void"), 77);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack075ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // Every click goes through the advice; onClickBody is never called directly from here.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack075ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
        // Picks the first View argument; with v as the sole argument, that is v unless v is null.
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

    private static final void onClickBody(final PlayMuPiTrack075ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // Report first, then title, then cancel. A null listener throws here and leaves the dialog
        // open.
        listener.dialog.listener.onSpeedChangeListener(0.3f);
        listener.dialog.viewBinding.title.setText("音画调速：+0.3");
        listener.dialog.cancel();
    }

}
