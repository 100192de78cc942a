/*
 * Two-argument function type used by reduce and removeMatches in the collection helpers.
 */
package com.weldevia.framework.function;

public interface BiFunction<P1, P2, R> {
  R apply(P1 p1, P2 p2);
}
