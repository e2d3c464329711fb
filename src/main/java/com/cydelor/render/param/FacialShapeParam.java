package com.cydelor.render.param;

/** Face shape values: the edit dialect's strength and geometry, the camera dialect's per-feature scales. */
public class FacialShapeParam extends EffectParam {
    public float strength, width, height, scale, offsetX, offsetY, shiftX, shiftY, angle;
    public float faceWidth, faceHeight, chinScale, eyeScale, noseScale, mouthScale, browScale, jawScale;
    public int type;

    @Override
    public boolean isEmpty() {
        // Only strength and the camera scales count. Width, height, scale, offsets, shifts, angle
        // and type do not, so a geometry-only param is empty.
        return strength == 0 && faceWidth == 0 && faceHeight == 0 && chinScale == 0 && eyeScale == 0
                && noseScale == 0 && mouthScale == 0 && browScale == 0 && jawScale == 0;
    }
}
