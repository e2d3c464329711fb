package com.cydelor.opengllib.helper;

/**
 * Extra GL objects a filter may keep besides its program; the filters here keep none, so
 * release has nothing to free.
 */
public class FilterHelper {

    /**
     * Empty; calling it any number of times has no effect.
     */
    public void release() {
    }
}
