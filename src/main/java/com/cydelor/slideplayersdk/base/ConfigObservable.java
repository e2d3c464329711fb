package com.cydelor.slideplayersdk.base;

import java.util.Observable;

/**
 * Tells observers which setting changed, by its key.
 */
public class ConfigObservable extends Observable {
    protected void notifyConfigChanged(String key) {
        // Without setChanged, Observable.notifyObservers calls no observer.
        setChanged();
        notifyObservers(key);
    }
}
