package com.lanrovo.render.engine.bean;

/**
 * Beauty and whitening strengths the render surface hands to the engine as one object.
 */
public class FacialShapeLevel {
    private float beautyStrength;
    private float whiteStrength;

    public float getBeautyStrength() {
        return beautyStrength;
    }

    public void setBeautyStrength(float beautyStrength) {
        this.beautyStrength = beautyStrength;
    }

    public float getWhiteStrength() {
        return whiteStrength;
    }

    public void setWhiteStrength(float whiteStrength) {
        this.whiteStrength = whiteStrength;
    }

    /** The beauty level on the 0..100 scale the beautify calls take. */
    public float getBeautyLevel() {
        // A strength of 0.35 gives a level of 35.
        return beautyStrength * 100;
    }

    /**
     * Copies both strengths field by field. The other object must not be null.
     */
    public void copyFrom(FacialShapeLevel other) {
        beautyStrength = other.beautyStrength;
        whiteStrength = other.whiteStrength;
    }
}
