/*
 * Gates four navigation shortcuts behind the VIP check: each jump method wraps its JumpUtils call
 * in a Runnable and hands it to checkDo. checkDo builds a join point, packs the context, runnable
 * and join point into a CheckDoClosure and gives it to CheckLoginAspect, which decides whether the
 * closure proceeds into checkDoBody. checkDoBody runs the Runnable for VIP users and otherwise
 * shows an activation toast.
 */
package com.norbenor.ui;

import android.content.Context;

import com.norbenor.annotation.CheckLogin;
import com.norbenor.annotation.CheckLoginAspect;
import com.norbenor.manager.UserManager;
import com.norbenor.utils.YToast;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AsynJumpUtils {
    /**
     * Static description of checkDo's execution, with parameters context and runnable, set once
     * when the class loads.
     */
    private static JoinPoint.StaticPart checkDoPart = null;

    static {
        initJoinPointParts();
    }

    private static void initJoinPointParts() {
        Factory factory;
        checkDoPart = (factory = new Factory("AsynJumpUtils.java", AsynJumpUtils.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("a", "checkDo", "com.norbenor.ui.AsynJumpUtils",
                "android.content.Context:java.lang.Runnable", "context:runnable", "", "void"), 54);
    }

    public static void jumpMusic(final Context context) {

        checkDo(context, new Runnable() {
            @Override
            public void run() {
                JumpUtils.jumpMusic(context);
            }
        });
    }

    public static void jumpPu(final Context context) {

        checkDo(context, new Runnable() {
            @Override
            public void run() {
                JumpUtils.jumpPu(context);
            }
        });
    }

    public static void jumpVideo(final Context context) {

        checkDo(context, new Runnable() {
            @Override
            public void run() {
                JumpUtils.jumpVideo(context);
            }
        });
    }

    public static void jumpTraining(final Context context) {
        checkDo(context, new Runnable() {
            @Override
            public void run() {
                JumpUtils.jumpTraining(context);
            }
        });
    }

    // Routes the call through CheckLoginAspect, which decides whether checkDoBody runs.
    @CheckLogin
    private static void checkDo(final Context context, Runnable runnable) {
        try {
            JoinPoint point = Factory.makeJP(checkDoPart, null, null, context, runnable);
            CheckLoginAspect aspect = CheckLoginAspect.aspectOf();
            // The index order here must match CheckDoClosure.run: context at 0, runnable at 1,
            // join point at 2.
            Object[] state = {context, runnable, point};
            aspect.checkLogin(new CheckDoClosure(state).linkClosureAndJoinPoint(65536));
        } catch (Throwable thrown) {
            // Any Throwable from the aspect, checked or not, is rethrown unchanged without being
            // declared.
            throw sneakyThrow(thrown);
        }
    }

    static final void checkDoBody(Context context, Runnable runnable, JoinPoint point) {
        // The Runnable runs only for VIP users, and it runs on the caller's thread.
        if (UserManager.getInstance().isVip()) {
            runnable.run();
        } else {
            YToast.shortToast(context, "请先激活");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
