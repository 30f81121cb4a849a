/*
 * Closes the recharge screen when the finish icon is tapped. initView routes the tap through a
 * join point built from the static part made at class load and into onFinishClickAdvice. The
 * advice runs onFinishClick unless the tap repeats too quickly on the same view. initData does
 * nothing.
 */
package com.norbenor.ui;

import android.view.View;

import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.utils.YLog;
import com.example.huoying.databinding.ActivityVipRechargeBinding;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public class VipRechargeActivity extends AppBaseActivity<ActivityVipRechargeBinding> {
    /**
     * Built once at class load and shared by every tap on the finish icon.
     */
    private static JoinPoint.StaticPart finishClickStaticPart = null;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("VipRechargeActivity.java", VipRechargeActivity.class);
        finishClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initView$0", "com.norbenor.ui.VipRechargeActivity",
                        "android.view.View", "view", "", "void"), 11);
    }

    private static final void onFinishClick(VipRechargeActivity activity, View view, JoinPoint point) {
        activity.finish();
    }

    @Override
    protected void initView() {
        viewBinding.ivFinish.setOnClickListener(view ->  {
            JoinPoint point = Factory.makeJP(finishClickStaticPart, this, this, view);
            onFinishClickAdvice(this, view, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
    }

    // Drops a click that follows the previous one on the same view within 650 ms,
    // unless the clicked method carries @DoubleClick.
    private static final void onFinishClickAdvice(VipRechargeActivity activity, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint joinPoint) {
        YLog.d("aroundJoinPoint");
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onFinishClick(activity, view, joinPoint);
            return;
        }
        View clickedView = null;
        // The lambda passes only the tapped view, so that view is the one found; a null view
        // leaves the activity open.
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        // A tap that comes right after another is dropped, so finish runs once for a burst of
        // quick taps.
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onFinishClick(activity, view, joinPoint);
        }
    }

    @Override
    protected void initData() {
    }
}
