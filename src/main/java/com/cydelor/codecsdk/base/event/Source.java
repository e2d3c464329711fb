/*
 * Single-method contract for anything that lets an EventObserver subscribe to its events.
 */
package com.cydelor.codecsdk.base.event;

public interface Source {
    //为观察者订阅主题
    void subscribe(EventObserver observer);
}
