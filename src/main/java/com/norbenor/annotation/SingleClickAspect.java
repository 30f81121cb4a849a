package com.norbenor.annotation;

/**
 * Single-click aspect. There is no AspectJ weaver in the build: each click site carries its own
 * inlined advice (debounce through XClickUtil) and only takes the aspect instance from here.
 */
public class SingleClickAspect {
    private static final SingleClickAspect INSTANCE = new SingleClickAspect();

    public static SingleClickAspect aspectOf() {
        return INSTANCE;
    }
}
