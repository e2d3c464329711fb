// Stand-in for the maker's GL render pipeline (com.lanrovo.render.engine.RenderEngine), which is
// not in the tree. GL is the host's: this plain stand-in draws nothing. It keeps every value it is
// given so the project's code and tests can see what reached the engine, remembers the last source
// image, answers processFrame with a Texture of the picture size (else the source size; null
// before any source), and readPixels copies the source image into the bitmap unchanged.
package com.lanrovo.render.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.component.ComponentRenderer;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.sticker.StickerBundle;
import com.lanrovo.render.engine.util.YuvUtil;

import java.util.ArrayList;
import java.util.List;

public class RenderEngine {
    protected final Context context;
    public final ComponentType[] componentTypes;
    private final List<ComponentRenderer> components = new ArrayList<>();

    public boolean editor, effectEnabled = true, mirror, previewMode, saveMirror, released;
    public float aspect, vignette, blur, brightness, contrast, saturation, gamma, sharpness, shadow,
            highlight, whiteBalance, colorTemperature, filterStrength, slimFace, enlargeEye, bgmVolume;
    public float rotate, scale = 1, translateX, translateY, textureStrength, blurStrength;
    public int imageRotation, deviceRotation, previewRotation, picRotate, filterIndex;
    public int pictureWidth, pictureHeight, frames;
    public RectF faceRect;
    public Filter filter;
    public String sticker;
    public Bitmap image, maskMix, texture, blurBitmap;
    public float[] particles;
    public Watermark watermark;
    public FacialShapeLevel facialShapeLevel;
    private byte[] yuv;
    private int yuvWidth, yuvHeight;
    public Object lockObject;

    public RenderEngine(Context context, ComponentType[] types, boolean available) {
        this.context = context;
        this.componentTypes = types;
    }

    public void setEditor(boolean b) { editor = b; }
    public void setEffectEnabled(boolean b) { effectEnabled = b; }
    public void setMirror(boolean b) { mirror = b; }
    public void setAspect(float v) { aspect = v; }
    public void setPreviewMode(boolean b) { previewMode = b; }
    public void setLockObject(Object o) { lockObject = o; }
    public void setVignette(float v) { vignette = v; }
    public void setBlur(float v) { blur = v; }
    public void setBrightness(float v) { brightness = v; }
    public void setContrast(float v) { contrast = v; }
    public void setSaturation(float v) { saturation = v; }
    public void setGamma(float v) { gamma = v; }
    public void setSharpness(float v) { sharpness = v; }
    public void setShadow(float v) { shadow = v; }
    public void setHighlight(float v) { highlight = v; }
    public void setWhiteBalance(float v) { whiteBalance = v; }
    public void setColorTemperature(float v) { colorTemperature = v; }
    public void setFilterStrength(float v) { filterStrength = v; }
    public void setFaceRect(RectF r) { faceRect = r; }
    public void setImageRotation(int r, boolean mirror) { imageRotation = r; }
    public void setDeviceRotation(int r) { deviceRotation = r; }
    public void setPreviewRotation(int r) { previewRotation = r; }
    public void setPicRotate(int r) { picRotate = r; }
    public void setPictureSize(int w, int h) { pictureWidth = w; pictureHeight = h; }
    public void setRotate(float r) { rotate = r; }
    public void setScale(float s) { scale = s; }
    public void setTranslate(float x, float y) { translateX = x; translateY = y; }
    public void setFacialShapeLevel(FacialShapeLevel l) { facialShapeLevel = l; }
    public void setSlimFaceStrength(float v) { slimFace = v; }
    public void setEnlargeEyeStrength(float v) { enlargeEye = v; }
    public void setCurrentShow(int[][] show) { }
    public void setBgmVolume(float v) { bgmVolume = v; }
    public void setMaskMix(Bitmap b) { maskMix = b; }
    public void setSticker(String res, StickerBundle bundle) { sticker = res; }
    public void setWatermark(Watermark w) { watermark = w; }
    public void initWatermark(Watermark w) { watermark = w; }
    public void setFilter(Filter f, int index) { filter = f; filterIndex = index; }
    public void setParticles(float[] p) { particles = p; }
    public void setBlur(Bitmap b, float v) { blurBitmap = b; blurStrength = v; }
    public void setTexture(Bitmap b, float v) { texture = b; textureStrength = v; }

    public ComponentRenderer setSaveMirror(boolean b) {
        saveMirror = b;
        return null;
    }

    public void setComponent(ComponentRenderer c) {
        if (c != null && !components.contains(c)) {
            components.add(c);
        }
    }

    public void addComponent(ComponentRenderer c) {
        components.add(c);
    }

    public ComponentRenderer getComponent(ComponentType type) {
        for (ComponentRenderer c : components) {
            if (c != null && c.getType() == type) {
                return c;
            }
        }
        return null;
    }

    public List<ComponentRenderer> getComponents() { return components; }
    public int getPictureWidth() { return pictureWidth; }
    public int getPictureHeight() { return pictureHeight; }
    public RectF getFaceRect() { return faceRect; }
    public float[] getParticles() { return particles; }

    public void setFrame(byte[] data, int w, int h, float[][] marks, float[][] trans, float[][] m66,
                         float[][] m3d, float[][] euler, float[] angle, int rotation) {
        if (data != null) {
            setYuvImage(data, w, h);
        }
    }

    public void setMarks(float[][] marks, float[][] trans, float[][] m66, float[][] m3d,
                         float[][] euler, float[] angle, int rotation) {
    }

    public void setImage(Bitmap b) {
        image = b;
        yuv = null;
    }

    public void setYuvImage(byte[] data, int w, int h) {
        yuv = data;
        yuvWidth = w;
        yuvHeight = h;
        image = null;
    }

    public Texture processFrame(boolean save) {
        frames++;
        int w = image != null ? image.getWidth() : yuv != null ? yuvWidth : 0;
        int h = image != null ? image.getHeight() : yuv != null ? yuvHeight : 0;
        if (w == 0 || h == 0) {
            return null;
        }
        if (pictureWidth > 0 && pictureHeight > 0) {
            w = pictureWidth;
            h = pictureHeight;
        }
        return new Texture(0, w, h);
    }

    public void draw() {
    }

    public void readPixels(Bitmap out) {
        Bitmap src = image;
        if (src == null && yuv != null) {
            src = YuvUtil.dumpNv21ToBitmap(yuv, yuvWidth, yuvHeight);
        }
        if (src != null && !src.isRecycled()) {
            new Canvas(out).drawBitmap(src, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        }
    }

    public void onPause() {
    }

    public void release() {
        released = true;
    }
}
