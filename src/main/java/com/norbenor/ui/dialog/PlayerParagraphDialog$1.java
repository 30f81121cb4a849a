/*
 * Click listener for the dialog's confirm button that sends each tap through around-advice. A tap
 * goes through if the handler carries DoubleClick or is not a fast repeat on the same view. The
 * dialog then closes and its listener receives the current start and end percentages.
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

class PlayerParagraphDialog$1 implements View.OnClickListener {
    /**
     * The dialog whose start, end and listener fields are read directly on confirm, so those
     * fields must stay visible within the package.
     */
    final PlayerParagraphDialog dialog;

    PlayerParagraphDialog$1(PlayerParagraphDialog dialog) {
        this.dialog = dialog;
    }


    /**
     * Built once in the static block so onClick only creates a per-tap join point from it.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory aFactory = new Factory("PlayerParagraphDialog.java", PlayerParagraphDialog$1.class);
        clickJoinPoint = aFactory.makeSJP("method-execution", aFactory.makeMethodSig("1", "onClick", "com.norbenor.ui.dialog.PlayerParagraphDialog$1", "android.view.View", "v", "", "void"), 61);
    }

    @Override
    public void onClick(View v){
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        PlayerParagraphDialog$1.onClickAdvice(this, v, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickAdvice(PlayerParagraphDialog$1 my, View v, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint joinPoint1) {
        YLog.d("aroundJoinPoint");

        //检查方法有没有被DoubleClick注解
        MethodSignature signature = (MethodSignature) joinPoint1.getSignature();
        Method method = signature.getMethod();
        // Handlers annotated with DoubleClick bypass the repeat filter.
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            performClick(my, v, joinPoint1);
            return;
        }

        //java代码中实现对同一个view快速点击问题的处理
        View targetView = null;
        Object[] args = joinPoint1.getArgs();
        for (Object arg : args) {
            if (arg instanceof View) {
                targetView = (View) arg;
                break;
            }
        }

        // Taps without a View argument are ignored instead of run.
        if (targetView == null) {
            return;
        }

        // 650 is the threshold handed to XClickUtil, and taps it reports as fast repeats are
        // dropped.
        if (!XClickUtil.isFastDoubleClick(targetView,650)) {
            performClick(my, v, joinPoint1);
        }
    }
    private static final void performClick(PlayerParagraphDialog$1 my, View v, JoinPoint joinPoint) {


                // Closing first runs the dialog's cancel, which releases any frame retriever still
                // running, before the listener is told.
                my.dialog.cancel();

                // Passes percentages, such as 30 and 70 if the thumbs were never moved, not
                // seconds, so the listener must scale them by the clip length itself.
                my.dialog.listener.onChange(my.dialog.start, my.dialog.end);

    }


}
