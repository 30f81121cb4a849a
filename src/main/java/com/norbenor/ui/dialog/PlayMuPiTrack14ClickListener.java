/*
 * Handles a click on tvTrack14 by reporting 0.4 to the listener, moving the seek bar to progress
 * 140 and cancelling the dialog, for clicks the SingleClickAspect throttle accepts. Under onInit's
 * mapping, progress = value*100 + 100, position 140 is an offset of 0.4. The join-point description
 * is created once at class load, and each onClick sends its join point through onClickAdvice to
 * onClickBody.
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

class PlayMuPiTrack14ClickListener implements View.OnClickListener {

    /**
     * One static description for every instance, filled in before the first click.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack14ClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack14ClickListener", "android.view.View", "v", "", "void"), 189);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack14ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // Routes the click through the advice, which applies the throttle.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack14ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
        // A null view leaves nothing to throttle, so the click is ignored.
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onClickBody(listener, view, aroundJoinPoint);
        }

    }

    private static final void onClickBody(final PlayMuPiTrack14ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // The bar moves, and onProgressChanged updates the title to match. The listener is
        // called here, since setProgress does not trigger onStopTrackingTouch.
        listener.dialog.listener.onSpeedChangeListener(0.4f);
        listener.dialog.viewBinding.seekBar.setProgress(140);
        listener.dialog.cancel();
    }

}
