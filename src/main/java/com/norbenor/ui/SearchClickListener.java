/*
 * Turns taps on the search control of VideoDetailActivity into a call to its trySearch, passing
 * each tap through a single-click filter first. onClick builds a JoinPoint from the static part
 * prepared once at class initialization. onClickAdvice then uses that join point's signature and
 * arguments to decide whether performClick runs.
 */
package com.norbenor.ui;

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

class SearchClickListener implements View.OnClickListener {
    /**
     * Describes onClick's execution; initJoinPoints fills it in once, and every click reuses it.
     */
    private static org.aspectj.lang.JoinPoint.StaticPart clickJoinPoint = null;

    static {
        // Runs when the class is initialized, so clickJoinPoint is set before the first onClick
        // builds a JoinPoint from it.
        initJoinPoints();
    }

    final VideoDetailActivity activity;

    SearchClickListener(final VideoDetailActivity activity) {
        this.activity = activity;
    }

    private static final void initJoinPoints() {
        Factory factory = new Factory("VideoDetailActivity.java", SearchClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.SearchClickListener", "android.view.View", "view", "", "void"), 84);
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
        onClickAdvice(this, view, joinPoint, SingleClickAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    // Drops a click on the same view within 650 ms unless the method is marked @DoubleClick.
    private static final void onClickAdvice(SearchClickListener listener, View view, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint aroundJoinPoint) {
        Method currentMethod = null;
        YLog.d("aroundJoinPoint");
        // The signature is the one declared for onClick in initJoinPoints, so the @DoubleClick
        // check inspects that method.
        MethodSignature signature = (MethodSignature)aroundJoinPoint.getSignature();
        currentMethod= signature.getMethod();
        if (currentMethod != null && currentMethod.isAnnotationPresent(DoubleClick.class)) {
            performClick(listener, view, aroundJoinPoint);
        } else {
            View target = null;
            Object[] args = aroundJoinPoint.getArgs();
            int length = args.length;

            // Uses the first View argument, which for onClick is the tapped view; a null view
            // leaves target null and the tap is ignored.
            for(int index = 0; index < length; ++index) {
                Object arg = args[index];
                if (arg instanceof View) {
                    target = (View)arg;
                    break;
                }
            }

            if (target == null) {
                return;
            }

            if (!XClickUtil.isFastDoubleClick(target, 650L)) {
                performClick(listener, view, aroundJoinPoint);
            }
        }
    }

    /**
     * Ignores the view and join point; its only effect is starting the activity's search.
     */
    private static final void performClick(SearchClickListener listener, View view, JoinPoint joinPoint) {
        listener.activity.trySearch();
    }
}
