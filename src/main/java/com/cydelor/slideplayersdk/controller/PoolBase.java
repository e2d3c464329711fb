/*
 * Shared pool capacity, two unless a subclass sets another value.
 */
package com.cydelor.slideplayersdk.controller;

abstract class PoolBase<T> {

    protected int capacity = 2;
}
