/*
 * Single-argument function type used for mapping, key extraction and predicates.
 */
package com.weldevia.framework.function;

public interface Mapper<INPUT, OUTPUT> {
  OUTPUT apply(INPUT input);
}
