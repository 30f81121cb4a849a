/*
 * Handles the dialog's tvVideo row: it closes the owning SelectSetFileDialog and hands the first
 * entry of its listData to JumpUtils.jumpChooseHome, using the clicked view's context. The flow
 * matches SelectSetFileDialog$1: onClick creates a JoinPoint from a static part built at class
 * load, onClickAroundAdvice applies the @DoubleClick check and the 650 ms repeat guard, and
 * onClickAroundBody does the work.
 */
package com.norbenor.ui.dialog;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.ui.JumpUtils;
import com.norbenor.utils.YLog;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

class SelectSetFileDialog$2 implements android.view.View.OnClickListener {
    private static JoinPoint.StaticPart clickPoint;
    /**
     * Read in the body for its listData, so the list set on the dialog before the click is the one
     * passed on.
     */
    final SelectSetFileDialog dialog;

    static {
        Factory factory = new Factory("SelectSetFileDialog.java", SelectSetFileDialog$2.class);
        clickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.SelectSetFileDialog$2", "android.view.View",
                        "v", "", "void"), 108);
    }

    SelectSetFileDialog$2(final SelectSetFileDialog dialog) {
        this.dialog = dialog;
    }

    private static final void onClickAroundBody(final SelectSetFileDialog$2 selectSetFileDialog$2, final View view, final JoinPoint joinPoint) {
        // The dialog is cancelled before the jump, but its fields stay readable, so
        // listData.get(0) still sees the list. The context comes from the view rather than the
        // dialog, and listData needs at least one entry.
        selectSetFileDialog$2.dialog.cancel();
        JumpUtils.jumpChooseHome(view.getContext(), selectSetFileDialog$2.dialog.listData.get(0));
    }

    // Runs the click unless the same view was clicked within 650 ms; methods marked @DoubleClick always run.
    private static final void onClickAroundAdvice(final SelectSetFileDialog$2 selectSetFileDialog$2, final View view, final JoinPoint joinPoint, final SingleClickAspect singleClickAspect, final ProceedingJoinPoint proceedingJoinPoint) {
        YLog.d("aroundJoinPoint");
        final Method method = ((MethodSignature) proceedingJoinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClickAroundBody(selectSetFileDialog$2, view, proceedingJoinPoint);
        } else {
            // Only the first View argument is used as the debounce key; if there is none, nothing
            // runs.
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
                onClickAroundBody(selectSetFileDialog$2, view, proceedingJoinPoint);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Records this listener as this and target and the clicked view as the argument the advice
        // scans.
        final JoinPoint joinPoint = Factory.makeJP(SelectSetFileDialog$2.clickPoint, this, this, view);
        onClickAroundAdvice(this, view, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }
}
