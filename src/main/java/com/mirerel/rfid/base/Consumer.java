/*
 * Callback that takes one value of type T and returns nothing.
 */
package com.mirerel.rfid.base;

public interface Consumer<T> {
    void accept(T t);
}
