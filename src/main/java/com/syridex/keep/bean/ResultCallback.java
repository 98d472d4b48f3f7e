/*
 * Defines a single-method callback that receives one result of type T.
 */
package com.syridex.keep.bean;

public interface ResultCallback<T> {

    public void onResult(T t);
}
