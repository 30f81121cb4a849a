/*
 * Handles a pitch row click by building an AspectJ join point and running it through
 * onClickAdvice, which drops fast repeat taps. When a tap gets through, handleClick reports the
 * row's current layout position to the adapter's registered OnItemClickListener. The static part
 * clickPoint is filled once by the static block and shared by every instance. Each instance keeps
 * the adapter and holder it was created for.
 */
package com.norbenor.ui.adapter;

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

class PitchItemClickListener implements View.OnClickListener{
    final RecyclerPitchAdapter adapter;
    final MyPitchViewHolder holder;
    PitchItemClickListener(final RecyclerPitchAdapter adapter, final MyPitchViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }



    @Override
    public void onClick(View v) {

        //-----------Factory类作为工厂，封装了不同类型的静态创建JoinPoint的方法。-----------
        JoinPoint point = Factory.makeJP(clickPoint, this, this, v);
        onClickAdvice(this,v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
    }

    /**
     * Assigned by initPoints in the static block just below; this null initializer runs first
     * because static initializers run in source order.
     */
    private static JoinPoint.StaticPart clickPoint = null;
    static {
        initPoints();
    }
    private static void initPoints() {
        //-----------Factory类作为工厂，封装了不同类型的静态创建JoinPoint的方法。-----------
        Factory factory = new Factory("RecyclerPitchAdapter.java", PitchItemClickListener.class);
        //添加一个该方法的“执行”动作(包括该方法的参数类型，结果类型，异常抛出类型)
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.norbenor.ui.adapter.PitchItemClickListener", "android.view.View", "v", "", "void"), 83);
    }

    /**
     * Reads adapter.mListener without a null check. It depends on the adapter installing this
     * listener only when mListener is set, and on mListener staying set after binding.
     */
    private static final void handleClick(final PitchItemClickListener listener, View v, JoinPoint point) {

        int pos = listener.holder.getLayoutPosition();
        listener.adapter.mListener.ItemClickListener(listener.holder.itemView,pos);

    }
    /**
     * If the signature's method has no DoubleClick annotation, the click runs only when a View
     * argument exists and XClickUtil does not report a fast repeat at interval 650; otherwise it
     * is silently dropped.
     */
    private static final void onClickAdvice(final PitchItemClickListener listener, View v, JoinPoint point,
                                            SingleClickAspect aspect, ProceedingJoinPoint aroundJoinPoint) {
        YLog.d("aroundJoinPoint");
        //-----------拿到MethodSignature-----------
        MethodSignature signature =
                (MethodSignature) aroundJoinPoint.getSignature();
        Method method = signature.getMethod();
        //-----------这里如果添加了DoubleClick的管理，则不用判断点击间隔，直接执行后续对应方法-----------
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            //-----------直接放行-----------
            handleClick(listener,v, aroundJoinPoint);
        } else {
            View view = null;
            //-----------寻找参数列表里有没有View-----------
            for (Object arg : aroundJoinPoint.getArgs()) {
                if (arg instanceof View) {
                    //-----------找到后跳出循环-----------
                    view = (View) arg;
                    break;
                }
            }

            if (view == null) {
                //-----------未发现需要监听的View，不执行-----------
                return;
            }
            //-----------默认间隔650ms防止双击-----------
            if (!XClickUtil.isFastDoubleClick(view,650)) {
                //-----------将执行方法放行-----------
                handleClick(listener,v, aroundJoinPoint);
            }
        }
    }
}
