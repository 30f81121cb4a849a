/*
 * Handles a click on tvTrack15. When the SingleClickAspect throttle accepts the click, it sends
 * -0.2 to the dialog's listener, writes a matching fixed title and cancels the dialog. The
 * join-point description is made once by the static initializer. Every onClick wraps the view in a
 * join point and lets onClickAdvice decide whether onClickBody runs.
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

class PlayMuPiTrack15ClickListener implements View.OnClickListener {

    /**
     * Filled once at class load; every later click reuses it instead of rebuilding it.
     */
    private static JoinPoint.StaticPart clickPoint = null;

    final PlayMuPiDialog dialog;

    private static void initJoinPoints() {
        Factory factory = new Factory("PlayMuPiDialog.java", PlayMuPiTrack15ClickListener.class);
        // Describes executing this class's onClick(View), the method whose annotations the advice
        // inspects.
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayMuPiTrack15ClickListener", "android.view.View", "v", "", "void"), 110);
    }

    static {
        initJoinPoints();
    }


    PlayMuPiTrack15ClickListener(final PlayMuPiDialog dialog) {
        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {

        JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, v);
        // No work is done before the advice; the body runs only through it.
        onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);

    }

    // Runs the click body at once for @DoubleClick methods, otherwise ignores clicks within 650 ms
    private static final void onClickAdvice(final PlayMuPiTrack15ClickListener listener, final android.view.View view, final JoinPoint joinPoint, final SingleClickAspect aspect, final ProceedingJoinPoint aroundJoinPoint) {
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
        // No View argument means no throttle key, so the click is dropped.
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onClickBody(listener, view, aroundJoinPoint);
        }

    }

    private static final void onClickBody(final PlayMuPiTrack15ClickListener listener, final android.view.View view, final JoinPoint joinPoint) {
        // A negative value is passed as is; the listener is called before the title and cancel, so
        // a null listener stops both.
        listener.dialog.listener.onSpeedChangeListener(-0.2f);
        listener.dialog.viewBinding.title.setText("音画调速：-0.2");
        listener.dialog.cancel();
    }

}
