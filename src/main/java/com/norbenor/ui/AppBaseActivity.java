/*
 * Base for activities that use the shared title bar. initTitle fills in the title text and wires
 * the start icon to finish the activity through the same rapid-click guard, which builds a join
 * point for each click from a static description. The change methods recolor or re-skin the title
 * bar's root and its text, and getStatusBarColor supplies baseColor unless a subclass overrides
 * it.
 */
package com.norbenor.ui;

import android.os.Bundle;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.base.BaseActivity;
import com.norbenor.utils.YLog;
import com.example.huoying.R;
import com.example.huoying.databinding.CommonTitleBinding;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public abstract class AppBaseActivity<T extends ViewBinding> extends BaseActivity<T> {
    /**
     * The static initializer creates it, so it is set before initTitle can attach any listener;
     * all subclasses share it.
     */
    private static JoinPoint.StaticPart titleBackClickPart = null;

    static {
        initJoinPointParts();
    }

    private static void initJoinPointParts() {
        Factory factory;
        titleBackClickPart = (factory = new Factory("AppBaseActivity.java", AppBaseActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initTitle$0", "com.norbenor.ui.AppBaseActivity", "android.view.View",
                "v", "", "void"), 34);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initTitle(CommonTitleBinding titleBinding, String title) {
        titleBinding.tvTitle.setText(title);
        // Each click builds a join point with the clicked view as its single argument and sends it
        // to the guard, which may finish the activity.
        titleBinding.ivStart.setOnClickListener(v -> {
            JoinPoint point = Factory.makeJP(titleBackClickPart, this, this, v);
            onTitleBackClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
    }

    private static final void onTitleBackClick(AppBaseActivity<?> activity, View view, JoinPoint point) {
        activity.finish();
    }

    // Ignores fast repeated clicks unless the handler is marked @DoubleClick.
    private static final void onTitleBackClickAdvice(AppBaseActivity<?> activity, View view,
            JoinPoint point, SingleClickAspect aspect, ProceedingJoinPoint joinPoint) {
        YLog.d("aroundJoinPoint");
        // A DoubleClick annotation on the signature's method skips the repeat check, so every
        // click finishes the activity.
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onTitleBackClick(activity, view, joinPoint);
            return;
        }
        View clickedView = null;
        // The first View among the join point arguments is the one checked; with none, the click
        // is dropped.
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        // XClickUtil gets the view and 650L, and the activity closes only when no fast double
        // click is reported.
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onTitleBackClick(activity, view, joinPoint);
        }
    }

    /**
     * This overload uses the fixed baseColor_title2 resource, while the int overload takes a
     * resolved color value.
     */
    public void changeTitleColor(CommonTitleBinding titleBinding) {
        titleBinding.rootHead.setBackgroundColor(getColor(R.color.baseColor_title2));

    }

    /**
     * bgRes is a drawable or color resource id, not a color value.
     */
    public void changeTitleBg(CommonTitleBinding titleBinding, int bgRes) {
        titleBinding.rootHead.setBackgroundResource(bgRes);
    }

    public void changeTitleColor(CommonTitleBinding titleBinding, int color) {
        titleBinding.rootHead.setBackgroundColor(color);
    }

    public void changeTitleTextColor(CommonTitleBinding titleBinding, int color) {
        titleBinding.tvTitle.setTextColor(color);

    }

    @Override
    public int getStatusBarColor() {
        return R.color.baseColor;
    }
}
