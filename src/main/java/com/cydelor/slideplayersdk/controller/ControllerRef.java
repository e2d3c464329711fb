/*
 * Weak handle to an SPController: isValid holds while the controller is still reachable and
 * release has not been called, a flag that never resets.
 */
package com.cydelor.slideplayersdk.controller;

import java.lang.ref.WeakReference;

public final class ControllerRef {

    private final WeakReference<SPController> controllerRef;

    /**
     * Volatile, so a release on one thread is seen by isValid on others.
     */
    private volatile boolean released = false;

    public ControllerRef(SPController controller) {
        controllerRef = new WeakReference<>(controller);
    }

    /* 使用结束释放引用 */
    public void release() {
        released = true;
    }

    public SPController get() {
        return controllerRef.get();
    }

    public boolean isActive() {
        return controllerRef.get() != null && controllerRef.get().isActive();
    }

    public boolean isValid() {
        return controllerRef.get() != null && !released;
    }
}
