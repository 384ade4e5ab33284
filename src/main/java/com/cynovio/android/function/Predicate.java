package com.cynovio.android.function;

/**
 * A test on one value.
 */
public interface Predicate<T> {
    boolean test(T t);
}
