/*
 * Cancels the owning SelectSetFileDialog when its root view is clicked. onClick builds a JoinPoint
 * from the static part prepared at class load and hands it to onClickAroundAdvice with the
 * SingleClickAspect instance. The advice calls onClickAroundBody only when the method is marked
 * @DoubleClick or when the click is not a repeat within the debounce window.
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

class SelectSetFileDialog$1 implements android.view.View.OnClickListener {
    private static JoinPoint.StaticPart clickPoint;
    /**
     * The dialog whose root this listener is attached to, set once in the constructor.
     */
    final SelectSetFileDialog dialog;

    static {
        Factory factory = new Factory("SelectSetFileDialog.java", SelectSetFileDialog$1.class);
        clickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.SelectSetFileDialog$1", "android.view.View",
                        "v", "", "void"), 102);
    }

    SelectSetFileDialog$1(final SelectSetFileDialog dialog) {
        this.dialog = dialog;
    }

    private static final void onClickAroundBody(final SelectSetFileDialog$1 selectSetFileDialog$1, final View view, final JoinPoint joinPoint) {
        selectSetFileDialog$1.dialog.cancel();
    }

    // Runs the click unless the same view was clicked within 650 ms; methods marked @DoubleClick always run.
    private static final void onClickAroundAdvice(final SelectSetFileDialog$1 selectSetFileDialog$1, final View view, final JoinPoint joinPoint, final SingleClickAspect singleClickAspect, final ProceedingJoinPoint proceedingJoinPoint) {
        YLog.d("aroundJoinPoint");
        final Method method = ((MethodSignature) proceedingJoinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClickAroundBody(selectSetFileDialog$1, view, proceedingJoinPoint);
        } else {
            // Scans the join point arguments for the first View. The loop resets view2 on each
            // pass, so it is still null when the arguments run out, and a null result ends the
            // click without cancelling.
            final Object[] args = proceedingJoinPoint.getArgs();
            View view2 = null;
            final int length = args.length;
            int n = 0;
            while (true) {
                view2 = null;
                if (n >= length) {
                    break;
                }
                final Object o = args[n];
                if (o instanceof View) {
                    view2 = (View) o;
                    break;
                }
                ++n;
            }
            if (view2 == null) {
                return;
            }
            if (!XClickUtil.isFastDoubleClick(view2, 650L)) {
                onClickAroundBody(selectSetFileDialog$1, view, proceedingJoinPoint);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // The listener itself is passed as this and target, and the clicked view as the single
        // argument the advice scans.
        final JoinPoint joinPoint = Factory.makeJP(SelectSetFileDialog$1.clickPoint, this, this, view);
        onClickAroundAdvice(this, view, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }
}
