package com.norbenor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 标记的 Activity/Fragment 由基类注册到 EventBus */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IEventBus {
}
