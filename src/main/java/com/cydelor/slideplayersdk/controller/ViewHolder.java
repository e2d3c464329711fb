/*
 * Supplies a view; callers treat a null from get as the view being gone.
 */
package com.cydelor.slideplayersdk.controller;

public interface ViewHolder<T> {
    T get();
}
