/*
 * Immutable holder for three values of independent types, built through create so the type
 * arguments are inferred at the call site.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 三个值的组合
 */
public class TripleBody<A, B, C> {

    public final A first;
    public final B second;
    public final C third;

    private TripleBody(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> TripleBody<A, B, C> create(A first, B second, C third) {
        return new TripleBody<>(first, second, third);
    }
}
