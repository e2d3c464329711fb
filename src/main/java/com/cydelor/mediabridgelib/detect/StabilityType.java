/*
 * Five stability levels whose getValue equals their ordinal, 0 to 4.
 */
package com.cydelor.mediabridgelib.detect;

public enum StabilityType {
    LEVEL_0(0),
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3),
    LEVEL_4(4);
    private int mValue;

    StabilityType(int value) {
        mValue = value;
    }

    /**
     * Builds a new array in declaration order on every call, so callers may modify it freely.
     */
    public static StabilityType[] arrays() {
        return new StabilityType[]{LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4};
    }

    /**
     * DetectUtils.STABILITY defaults to 3, the same number as LEVEL_3.
     */
    public int getValue() {
        return mValue;
    }
}
