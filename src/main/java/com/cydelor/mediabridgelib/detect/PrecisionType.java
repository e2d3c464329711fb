/*
 * Precision levels with integer codes. MIDDLE is 2 and HIGH is 1, so getValue does not follow
 * declaration order.
 */
package com.cydelor.mediabridgelib.detect;

public enum PrecisionType {
    NORMAL(0),
    MIDDLE(2),
    HIGH(1);
    private int mValue;

    PrecisionType(int value) {
        mValue = value;
    }

    /**
     * Lists NORMAL, MIDDLE, HIGH, with values 0, 2, 1.
     */
    public static PrecisionType[] arrays() {
        return new PrecisionType[]{NORMAL, MIDDLE, HIGH};
    }

    public int getValue() {
        return mValue;
    }
}
