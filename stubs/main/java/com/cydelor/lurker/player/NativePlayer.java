// Stand-in for the maker's native effect player (JNI; its library is not in the tree). GL and the
// effects are the host's: it draws nothing and reads no resource. createEffect hands out ids 1, 2,
// 3...; the sticker, overlay and group-scene callbacks are kept per effect so a test can fire them;
// every other call is recorded (name and arguments, in order) and does nothing.
package com.cydelor.lurker.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.render.groupScene.GroupSceneRenderer;
import com.cydelor.render.overlay.OverlayRenderer;
import com.cydelor.render.sticker.NativeStkCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativePlayer {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final Map<Integer, NativeStkCallback> stickerCallbacks = new HashMap<>();
    public final Map<Integer, OverlayRenderer.Callback> overlayCallbacks = new HashMap<>();
    public final Map<Integer, GroupSceneRenderer.Callback> groupSceneCallbacks = new HashMap<>();
    private int nextEffectId = 1;

    public NativePlayer(Context context, boolean camera, int flags) {
    }

    private void record(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
    }

    public synchronized int createEffect(int toolId) {
        record("createEffect", toolId);
        return nextEffectId++;
    }

    public void initEffect(int id, Context context, String res, boolean flag) { record("initEffect", id, res, flag); }
    public void releaseEffect(int id) { record("releaseEffect", id); }
    public void removeEffect(int id) { record("removeEffect", id); }
    public void reset() { record("reset"); }
    public void pause() { record("pause"); }
    public void release() { record("release"); }
    public void beginRender() { record("beginRender"); }
    public void renderToBitmap(Bitmap bitmap) { record("renderToBitmap", bitmap.getWidth(), bitmap.getHeight()); }
    public void setSourceTexture(int tex, int w, int h) { record("setSourceTexture", tex, w, h); }
    public void setSize(int w, int h) { record("setSize", w, h); }
    public void bindEffect(int id) { record("bindEffect", id); }
    public void render() { record("render"); }

    public void loadResource(int id, String res, boolean flag, boolean encrypted) { record("loadResource", id, res, flag, encrypted); }
    public void loadExtraResource(int id, String res, boolean flag) { record("loadExtraResource", id, res, flag); }
    public void loadResourceWithIndex(int id, String res, int index, boolean flag, boolean encrypted) { record("loadResourceWithIndex", id, res, index, flag, encrypted); }

    public void setLayerParam(int id, int split, int layer, float value) { record("setLayerParam", id, split, layer, value); }
    public void setFlag(int id, boolean flag) { record("setFlag", id, flag); }
    public void setEnabled(int id, boolean enabled) { record("setEnabled", id, enabled); }
    public void setFloatParam(int id, float value) { record("setFloatParam", id, value); }
    public void setIntParam(int id, int key, int value) { record("setIntParam", id, key, value); }
    public void setTexture(int id, int tex, int w, int h, boolean flag) { record("setTexture", id, tex, w, h, flag); }
    public void setTextureAlpha(int id, float alpha) { record("setTextureAlpha", id, alpha); }
    public void setFilterAlpha(int id, float alpha) { record("setFilterAlpha", id, alpha); }
    public void setColorAdjust(int id, int type, float value) { record("setColorAdjust", id, type, value); }

    public void setDrawParam(int id, int mode, int action, float size, float alpha, float cx, float cy) { record("setDrawParam", id, mode, action, size, alpha, cx, cy); }
    public void setActionParam(int id, int mode, int action, float size, float alpha, float cx, float cy) { record("setActionParam", id, mode, action, size, alpha, cx, cy); }
    public void setBeautyParam(int id, float intensity, int type) { record("setBeautyParam", id, intensity, type); }
    public void setBeauty(int id, int type, float level) { record("setBeauty", id, type, level); }
    public void setBlendParam(int id, int mode, float value) { record("setBlendParam", id, mode, value); }
    public void setBlend(int id, int mode, float value) { record("setBlend", id, mode, value); }
    public void setTransform(int id, float rot, float scale, float tx, float ty) { record("setTransform", id, rot, scale, tx, ty); }
    public void setAmbient(int id, float rot, float scale, float tx, float ty) { record("setAmbient", id, rot, scale, tx, ty); }
    public void setRotateParam(int id, float value) { record("setRotateParam", id, value); }
    public void setBrightness(int id, float value) { record("setBrightness", id, value); }
    public void setFacialShape(int id, float a, float b, float c, float d, float e, float f, float g, float h, float i) { record("setFacialShape", id, a, b, c, d, e, f, g, h, i); }

    public void setStickerCallback(int id, NativeStkCallback callback) { record("setStickerCallback", id); stickerCallbacks.put(id, callback); }
    public void setOverlayCallback(int id, OverlayRenderer.Callback callback) { record("setOverlayCallback", id); overlayCallbacks.put(id, callback); }
    public void setGroupSceneCallback(int id, GroupSceneRenderer.Callback callback) { record("setGroupSceneCallback", id); groupSceneCallbacks.put(id, callback); }

    public void setMask(int id, Bitmap mask, boolean flag) { record("setMask", id, mask != null, flag); }
    public void setColor(int id, float r, float g, float b) { record("setColor", id, r, g, b); }
    public void setSpeed(int id, float speed) { record("setSpeed", id, speed); }
    public void setBackground(int id, int type, float strength) { record("setBackground", id, type, strength); }
    public void setSkinSmooth(int id, int index) { record("setSkinSmooth", id, index); }
    public void setMakeupLayer(int id, int type, float intensity, String path, boolean load, boolean encrypt, int l, int t, int w, int h) { record("setMakeupLayer", id, type, intensity, path, load, encrypt, l, t, w, h); }
    public void setResUpdate(int id, boolean update) { record("setResUpdate", id, update); }
    public void setGroupIndexes(int id, int[][] indexes) { record("setGroupIndexes", id, indexes); }
    public void setVersion(int id, Long version) { record("setVersion", id, version); }

    public void setDeform(int id, boolean enabled, int mode, int count, float radius, float x, float y) { record("setDeform", id, enabled, mode, count, radius, x, y); }
    public void setTransBlur(int id, float sx, float sy, float cx, float cy, float angle, float bx, float by, float strength) { record("setTransBlur", id, sx, sy, cx, cy, angle, bx, by, strength); }
    public void setPoints(int id, float a, float b, float c, float d) { record("setPoints", id, a, b, c, d); }
    public void setTaller(int id, float a, float b, float c) { record("setTaller", id, a, b, c); }
    public void setPairValue(int id, float first, float second) { record("setPairValue", id, first, second); }
    public void setMuscle(int id, float alpha, float[] corners) { record("setMuscle", id, alpha, corners); }
    public void setFaceLift(int id, float x, float value, float y, float ratio) { record("setFaceLift", id, x, value, y, ratio); }
}
