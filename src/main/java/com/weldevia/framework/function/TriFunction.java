/*
 * Three-argument function type, the counterpart of the two-argument BiFunction.
 */
package com.weldevia.framework.function;

public interface TriFunction<P1, P2, P3, R> {
  R apply(P1 p1, P2 p2, P3 p3);
}
