/*
 * Generic one-method listener that receives a single result of type T.
 */
package com.cydelor.storyart.common.bean;

public interface CallBack<T> {
  void onCallBack(T data);
}
