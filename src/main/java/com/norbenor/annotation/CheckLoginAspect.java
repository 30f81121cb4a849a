package com.norbenor.annotation;

import android.content.Context;
import android.view.View;

import com.example.huoying.MyApplication;
import com.norbenor.manager.UserManager;
import com.norbenor.ui.JumpUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Around advice for @CheckLogin, called by hand-woven sites: runs the method when logged in,
 * otherwise opens the login screen.
 */
public class CheckLoginAspect {
    private static final CheckLoginAspect INSTANCE = new CheckLoginAspect();

    public static CheckLoginAspect aspectOf() {
        return INSTANCE;
    }

    public Object checkLogin(ProceedingJoinPoint joinPoint) throws Throwable {
        if (UserManager.getInstance().isLogin()) {
            return joinPoint.proceed();
        }
        JumpUtils.jumpLogin(findContext(joinPoint));
        return null;
    }

    // The first Context among the arguments, then the caller itself, else the application.
    private static Context findContext(JoinPoint joinPoint) {
        for (Object arg : joinPoint.getArgs()) {
            Context context = toContext(arg);
            if (context != null) {
                return context;
            }
        }
        Context context = toContext(joinPoint.getThis());
        return context != null ? context : MyApplication.getInstance();
    }

    private static Context toContext(Object o) {
        if (o instanceof Context) {
            return (Context) o;
        }
        if (o instanceof View) {
            return ((View) o).getContext();
        }
        return null;
    }
}
