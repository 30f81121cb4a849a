/*
 * Handles a click on tvTrack025. Once the SingleClickAspect throttle lets the click through, it
 * reports 0.25 to the dialog's listener, sets a fixed title and cancels the dialog. The join-point
 * description is built once at class load and reused by each onClick, which hands the clicked view
 * to onClickAdvice. Only a click the advice accepts reaches onClickBody.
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

class PlayMuPiTrack025ClickListener implements View.OnClickListener {

    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack025ClickListener.class);
        // Describes the execution of this class's onClick(View); every click's join point refers
        // to this single description.
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack025ClickListener", "android.view.View", "v", "", "void"), 57);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack025ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack025ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
        YLog.d("aroundJoinPoint");
        final Method method = ((MethodSignature) aroundJoinPoint.getSignature()).getMethod();
        // onClick here carries only @Override, so the lookup finds no DoubleClick and the
        // throttled path below is taken.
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
        // A null view leaves nothing to check, so the click is ignored.
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onClickBody(listener, view, aroundJoinPoint);
        }

    }

    private static final void onClickBody(final PlayMuPiTrack025ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // The listener is called before the title change and cancel, so a null listener throws
        // before either of them happens.
        listener.dialog.listener.onSpeedChangeListener(0.25f);
        listener.dialog.viewBinding.title.setText("音画调速：X0.25");
        listener.dialog.cancel();
    }

}
