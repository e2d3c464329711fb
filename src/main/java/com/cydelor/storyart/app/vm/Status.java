package com.cydelor.storyart.app.vm;

/** A player screen's state as its bindings read it: started, or started again from the beginning. */
public enum Status {
    START,
    RESTART
}
