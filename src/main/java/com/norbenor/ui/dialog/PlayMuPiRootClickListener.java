/*
 * Handles a click on the dialog's root view by cancelling the dialog, after passing the click
 * through the SingleClickAspect throttle. A static join-point description is made once when the
 * class loads. Each onClick wraps the clicked view in a join point, onClickAdvice decides whether
 * the click counts, and onClickBody acts on it. Nothing is sent to the speed listener from here.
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

class PlayMuPiRootClickListener implements View.OnClickListener {

    /**
     * Shared by every instance and set by the static initializer, so it exists before any onClick
     * runs.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiRootClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiRootClickListener", "android.view.View", "v", "", "void"), 39);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiRootClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // The same join point goes in twice, once as JoinPoint and once cast to
        // ProceedingJoinPoint; the advice reads its signature and arguments from the latter.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiRootClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
        // The only argument is v, so this finds v itself. A null v matches nothing, and the click
        // is dropped below.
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

    private static final void onClickBody(final PlayMuPiRootClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        listener.dialog.cancel();
    }

}
