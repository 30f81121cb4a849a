/*
 * Shows a modal agreement dialog whose content text is made clickable by ProtocolClickUtils and
 * whose cancel and confirm buttons report to an ICallback. Each button tap becomes an AspectJ join
 * point, built from a static part that initPoints prepares in the static block. The tap then goes
 * through that button's own advice method, which filters fast repeats before cancelClick or
 * confirmClick dismisses the dialog and calls the callback. show sizes and centres the window once
 * it appears.
 */
package com.norbenor.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.norbenor.R;
import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.base.BaseDialog;
import com.norbenor.utils.ProtocolClickUtils;
import com.norbenor.utils.YLog;
import com.example.huoying.databinding.DialogAgreementBinding;

import java.lang.reflect.Method;

import me.jessyan.autosize.utils.ScreenUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public class AgreementDialog extends BaseDialog<DialogAgreementBinding> {

    public interface ICallback {
        void onOK();
        void onCancel();
    }
    private ICallback iCallback;

    /**
     * Back presses and outside taps cannot dismiss the dialog, so the buttons, with a callback
     * registered, are the only way to close it.
     */
    public AgreementDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns the dialog so the call can be chained with show(). Without a callback, neither
     * button dismisses the dialog, because both handlers do nothing when iCallback is null.
     */
    public AgreementDialog setListener(ICallback callback) {
        iCallback = callback;
        return this;
    }

    @Override
    protected void onInit() {
        // Each tap builds a fresh join point with the dialog as this and target and the tapped
        // view as its only argument.
        viewBinding.cancel.setOnClickListener((view)-> {
            //-----------Factory类作为工厂，封装了不同类型的静态创建JoinPoint的方法。-----------
            JoinPoint point = Factory.makeJP(cancelPoint, this, this, view);
            cancelClickAdvice(this,view, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
        viewBinding.confirm.setOnClickListener((view)-> {
            //-----------Factory类作为工厂，封装了不同类型的静态创建JoinPoint的方法。-----------
            JoinPoint point = Factory.makeJP(confirmPoint, this, this, view);
            confirmClickAdvice(this,view, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
        });
        ProtocolClickUtils.initProtocolClick(getContext(), viewBinding.tvContent);
    }


    /**
     * Cancels the dialog before notifying, so onCancel runs with the dialog already dismissed;
     * with no callback set, the tap has no effect.
     */
    private static final void cancelClick(AgreementDialog agreementDialog, View view, JoinPoint joinPoint) {

        if (agreementDialog.iCallback != null) {
            agreementDialog.cancel();
            agreementDialog.iCallback.onCancel();
        }
    }
    /**
     * This null initializer comes before the static block, and static initializers run in source
     * order, so the value initPoints assigns is not overwritten.
     */
    private static JoinPoint.StaticPart cancelPoint =null;
    /**
     * Lets the tap straight through if the signature's method has DoubleClick. Otherwise
     * cancelClick runs only when a View is among the join point's arguments and XClickUtil, called
     * with interval 650, reports no fast repeat.
     */
    private static final void cancelClickAdvice(AgreementDialog agreementDialog, View view, JoinPoint joinPoint,
                                                SingleClickAspect aspect, ProceedingJoinPoint aroundJoinPoint) {
        YLog.d("aroundJoinPoint");
        //-----------拿到MethodSignature-----------
        MethodSignature signature =
                (MethodSignature) aroundJoinPoint.getSignature();
        Method method = signature.getMethod();
        //-----------这里如果添加了DoubleClick的管理，则不用判断点击间隔，直接执行后续对应方法-----------
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            //-----------直接放行-----------
            cancelClick(agreementDialog, view, aroundJoinPoint);
        } else {
            View v = null;
            //-----------寻找参数列表里有没有View-----------
            for (Object arg : aroundJoinPoint.getArgs()) {
                if (arg instanceof View) {
                    //-----------找到后跳出循环-----------
                    v = (View) arg;
                    break;
                }
            }

            if (v == null) {
                //-----------未发现需要监听的View，不执行-----------
                return;
            }
            //-----------默认间隔650ms防止双击-----------
            if (!XClickUtil.isFastDoubleClick(v,650)) {
                //-----------将执行方法放行-----------
                cancelClick(agreementDialog, view, aroundJoinPoint);
            }
        }
    }

    static {
        initPoints();
    }

    /**
     * Same order as cancelClick: the dialog is dismissed first, then onOK is called, and nothing
     * happens when no callback is set.
     */
    private static final void confirmClick(AgreementDialog agreementDialog, View view, JoinPoint joinPoint) {
        if (agreementDialog.iCallback != null) {
            agreementDialog.cancel();
            agreementDialog.iCallback.onOK();
        }
    }
    // 不写初始值，以免覆盖静态块中的赋值
    private static JoinPoint.StaticPart confirmPoint;
    /**
     * Mirrors cancelClickAdvice for the confirm button, passing the confirm view to XClickUtil.
     */
    private static final void confirmClickAdvice(AgreementDialog agreementDialog, View view, JoinPoint joinPoint,
                                                 SingleClickAspect aspect, ProceedingJoinPoint aroundJoinPoint) {
        YLog.d("aroundJoinPoint");
        //-----------拿到MethodSignature-----------
        MethodSignature signature =
                (MethodSignature) aroundJoinPoint.getSignature();
        Method method = signature.getMethod();
        //-----------这里如果添加了DoubleClick的管理，则不用判断点击间隔，直接执行后续对应方法-----------
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            //-----------直接放行-----------
            confirmClick(agreementDialog, view, aroundJoinPoint);
        } else {
            View v = null;
            //-----------寻找参数列表里有没有View-----------
            for (Object arg : aroundJoinPoint.getArgs()) {
                if (arg instanceof View) {
                    //-----------找到后跳出循环-----------
                    v = (View) arg;
                    break;
                }
            }

            if (v == null) {
                //-----------未发现需要监听的View，不执行-----------
                return;
            }
            //-----------默认间隔650ms防止双击-----------
            if (!XClickUtil.isFastDoubleClick(v,650)) {
                //-----------将执行方法放行-----------
                confirmClick(agreementDialog, view, aroundJoinPoint);
            }
        }
    }

    /**
     * Builds both static parts from one Factory. Each names the lambda that handles its own
     * button, so the MethodSignature that an advice method reads belongs to that button's handler.
     */
    private static void initPoints() {
        //-----------Factory类作为工厂，封装了不同类型的静态创建JoinPoint的方法。-----------
        Factory factory = new Factory("AgreementDialog.java", AgreementDialog.class);
        //添加一个该方法的“执行”动作(包括该方法的参数类型，结果类型，异常抛出类型)
        confirmPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002",
                "lambda$onInit$1", "com.norbenor.ui.dialog.AgreementDialog", "android.view.View",
                "v", "", "void"), 51);
        cancelPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002",
                "lambda$onInit$0", "com.norbenor.ui.dialog.AgreementDialog", "android.view.View",
                "v", "", "void"), 45);
    }

    @Override
    public void show() {
        super.show();
        // The size is applied to the window's attributes after super.show(). Width is the x640
        // dimension, and height is the second value from ScreenUtils.getScreenSize minus the y300
        // dimension, both truncated to int. For example, a 1920 px value with y300 resolving to
        // 300 px gives a height of 1620 px.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int)getContext().getResources().getDimension(R.dimen.x640);
        params.height = (int) (ScreenUtils.getScreenSize(getContext())[1] -
                getContext().getResources().getDimension(R.dimen.y300));
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }
}
