/*
 * Carries an activity and join point as AroundClosure state; run casts both back and calls
 * UserCenterActivity.bindWXBody, then returns null.
 */
package com.norbenor.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BindWXClosure extends AroundClosure {
  public BindWXClosure(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    UserCenterActivity.bindWXBody((UserCenterActivity) state[0], (JoinPoint) state[1]);
    return null;
  }
}
