/*
 * Single-method callback that receives one value and returns nothing.
 */
package com.mirerel.rfid_fm.base;

public interface Consumer<T> {
    void accept(T t);
}
