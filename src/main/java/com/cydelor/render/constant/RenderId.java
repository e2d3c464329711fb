package com.cydelor.render.constant;

/** An added effect: the tool it was made from, its native id and its place in the render order. */
public class RenderId {
    public final int toolId;
    public final int nativeId;
    /**
     * Only priority can change after creation; toolId and nativeId are fixed.
     */
    public int priority;

    public RenderId(int toolId, int nativeId, int priority) {
        this.toolId = toolId;
        this.nativeId = nativeId;
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "RenderId{toolId=" + toolId + ", nativeId=" + nativeId + ", priority=" + priority + '}';
    }
}
