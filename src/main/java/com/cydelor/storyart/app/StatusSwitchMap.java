/*
 * Maps each Status ordinal to a case number: START to 1, RESTART to 2, and every other constant to
 * 0.
 */
package com.cydelor.storyart.app;

import com.cydelor.storyart.app.vm.Status;

public final class StatusSwitchMap {
    public static final int[] $SwitchMap$com$cydelor$storyart$app$vm$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$cydelor$storyart$app$vm$Status[Status.START.ordinal()] = 1;
        $SwitchMap$com$cydelor$storyart$app$vm$Status[Status.RESTART.ordinal()] = 2;
    }
}
