/*
 * Handles a tap on an album row through a chain of steps. It builds a join point, filters repeated
 * taps in onClickAdvice, then lets CheckLoginAspect decide through SongClickClosure whether
 * onClickBody runs. onClickBody sends the album id to userCheckVideoType, and SongClickCallback
 * acts on the reply.
 */
package com.norbenor.ui.fragment;

import android.view.View;

import com.norbenor.annotation.CheckLogin;
import com.norbenor.annotation.CheckLoginAspect;
import com.norbenor.annotation.DoubleClick;
import com.norbenor.annotation.SingleClickAspect;
import com.norbenor.annotation.XClickUtil;
import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.VideoAlbumBean;
import com.norbenor.utils.YLog;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

class SongClickListener implements View.OnClickListener {
    /**
     * Built once in the static initializer and combined with each tap's view by Factory.makeJP.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final TrainingFragment fragment;
    final VideoAlbumBean song;

    static {
        ajc$preClinit();
    }

    SongClickListener(final TrainingFragment fragment, final VideoAlbumBean song) {
        this.fragment = fragment;
        this.song = song;
    }

    @CheckLogin
    @Override
    public void onClick(View v) {
        final JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        onClickAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
    }

    // 防止快速重复点击
    private static final void onClickAdvice(SongClickListener o, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
        YLog.d("aroundJoinPoint");
        Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
        if (method != null && method.isAnnotationPresent(DoubleClick.class)) {
            onClickChecked(o, view, proceedingPoint);
            return;
        }
        View clickedView = null;
        for (Object arg : proceedingPoint.getArgs()) {
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
        }
        if (clickedView == null) {
            return;
        }
        if (!XClickUtil.isFastDoubleClick(clickedView, 650L)) {
            onClickChecked(o, view, proceedingPoint);
        }
    }

    /**
     * Sends the album's getId to the permission check, where the video rows send getVideo_type_id.
     */
    static final void onClickBody(SongClickListener o, View view, JoinPoint point) {
        MusicApi.userCheckVideoType(o.fragment.getContext(), o.song.getId(), new SongClickCallback(o));
    }

    // 登录检查后再执行点击
    private static final void onClickChecked(SongClickListener o, View view, JoinPoint point) {
        try {
            CheckLoginAspect aspect = CheckLoginAspect.aspectOf();
            Object[] objects = new Object[3];
            objects[0] = o;
            objects[1] = view;
            objects[2] = point;
            aspect.checkLogin(new SongClickClosure(objects).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any Throwable thrown while checking, checked ones included, passes on unchanged.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("TrainingFragment.java", SongClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.norbenor.ui.fragment.SongClickListener", "android.view.View", "v", "", "void"), 212);
    }
}
