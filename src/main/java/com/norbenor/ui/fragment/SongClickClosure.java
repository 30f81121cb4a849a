/*
 * Wraps the saved click state so an around-advice can run the real album-click body later. run
 * ignores its arguments and reads index 0 as the listener, 1 as the view and 2 as the join point.
 * That order must match the array built in onClickChecked.
 */
package com.norbenor.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SongClickClosure extends AroundClosure {
    public SongClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SongClickListener.onClickBody(((SongClickListener) state[0]), (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
