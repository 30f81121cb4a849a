/*
 * Carries checkDo's saved context, runnable and join point, so that when the aspect proceeds, run
 * unpacks them and calls AsynJumpUtils.checkDoBody.
 */
package com.norbenor.ui;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CheckDoClosure extends AroundClosure {
    public CheckDoClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        AsynJumpUtils.checkDoBody((Context) state[0], (Runnable) state[1], (JoinPoint) state[2]);
        return null;
    }
}
