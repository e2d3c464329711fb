package com.cydelor.storyart.event;

/**
 * Posted on EventBus when a VIP-only item is tapped; subsFrom is the subscribe entry
 * (common.bean.IntentKeys) that MainActivity passes to the subscribe screen.
 */
public class VipPromptEvent {
    /**
     * Final and set once, so receivers of a posted event can't alter it.
     */
    private final String subsFrom;

    public VipPromptEvent(String subsFrom) {
        this.subsFrom = subsFrom;
    }

    public String getSubsFrom() {
        return subsFrom;
    }
}
