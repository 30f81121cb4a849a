/*
 * Stores an activity and join point as AroundClosure state; run casts them back in order and calls
 * UserCenterActivity.tryPayBody, returning null.
 */
package com.norbenor.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TryPayClosure extends AroundClosure {
  public TryPayClosure(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    UserCenterActivity.tryPayBody((UserCenterActivity) state[0], (JoinPoint) state[1]);
    return null;
  }
}
