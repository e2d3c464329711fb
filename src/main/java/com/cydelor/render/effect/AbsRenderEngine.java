/*
 * Keeps the engine's set of native effects in a TreeMap from RenderId to EffectParam, ordered by
 * priority and then by nativeId, so iteration follows render order. addEffect and addEffects
 * create each effect through NativePlayer, store a fresh param from ParamFactory, then run the
 * per-tool native setup. refreshEffect, refreshAll and updateAll walk that map and hand each entry
 * to applyParam, which subclasses override. The sticker, group-scene and overlay renderers are
 * created once, get their callbacks registered during setup, and are paused and resumed together
 * with the engine.
 */
package com.cydelor.render.effect;

import android.content.Context;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.constant.RenderId;
import com.cydelor.render.groupScene.GroupSceneRenderer;
import com.cydelor.render.overlay.OverlayRenderer;
import com.cydelor.render.param.EffectParam;
import com.cydelor.render.param.ParamFactory;
import com.cydelor.render.sticker.StickerStateManager;

import java.util.Comparator;
import java.util.TreeMap;

public class AbsRenderEngine {
    /**
     * Every native call here is keyed by the nativeId that createEffect returned for the effect.
     */
    protected final NativePlayer nativePlayer;
    protected Context context;
    protected StickerStateManager stickerRenderer;
    protected GroupSceneRenderer groupSceneRenderer;
    protected OverlayRenderer overlayRenderer;
    /**
     * The comparator is the map's only notion of equality. Two RenderIds with the same priority
     * and nativeId count as one key, so a put with such a key replaces the existing param.
     */
    private TreeMap<RenderId, EffectParam> effectParams;

    AbsRenderEngine(Context context, NativePlayer nativePlayer) {
        this.context = context.getApplicationContext();
        this.nativePlayer = nativePlayer;
        // For example, keys (priority 1, nativeId 5) and (priority 1, nativeId 3) compare as 5 - 3
        // = 2, so nativeId 3 iterates first. Any lower priority comes before both, whatever its
        // nativeId.
        effectParams = new TreeMap<>(new Comparator<RenderId>() {
            @Override
            public int compare(RenderId o1, RenderId o2) {
                int res;
                if (o1.priority == o2.priority) {
                    res = o1.nativeId - o2.nativeId;
                } else {
                    res = o1.priority - o2.priority;
                }
                return res;
            }
        });
        stickerRenderer = new StickerStateManager(context);
        groupSceneRenderer = new GroupSceneRenderer(context);
        overlayRenderer = new OverlayRenderer(context);
    }

    /**
     * layerTarget从1开始算，负数表示全部
     */
    public void setLayerParam(int effectId, boolean split, int layerTarget, float param) {
        // addEffect returns 0 when it rejects a toolId, so 0 is treated as no effect and nothing
        // is sent to the native side.
        if (effectId == 0) {
            return;
        }
        // The boolean is inverted for the native call: split passes 0 and non-split passes 1.
        nativePlayer.setLayerParam(effectId, split ? 0 : 1, layerTarget, param);
    }

    /**
     * 设置开关
     */
    public void setFlag(int effectId, boolean flag) {
        if (effectId == 0) {
            return;
        }
        nativePlayer.setFlag(effectId, flag);
    }

    /**
     * 按 nativeId 重新应用单个特效的参数
     *
     * @param key 特效的 nativeId
     */
    public void refreshEffect(int key) {
        // Lookup is a linear scan over the keys. An id that was never added, or was already
        // removed, is silently ignored.
        RenderId renderId = findEffectKey(key);
        if (renderId == null) {
            return;
        }
        LogUtils.debug("AbsRenderEngine", "updateEffectParam id " + renderId.toString());
        applyParam(renderId, effectParams.get(renderId), true);
    }

    /**
     * 重新应用所有特效的参数
     */
    public void refreshAll() {
        for (RenderId renderId : effectParams.keySet()) {
            if (renderId == null) {
                continue;
            }
            // Passes true for the flag, which the CamRenderEngine apply methods require before
            // they push most params.
            applyParam(renderId, effectParams.get(renderId), true);
        }
    }

    protected void removePlayerEffect(int id) {
        if (id == 0) {
            return;
        }
        nativePlayer.removeEffect(id);
    }

    /**
     * 恢复前的准备，默认无操作
     */
    public void onPrepare() {
    }


    /**
     * 释放指定特效
     */
    public void releaseEffect(int id) {
        if (id == 0) {
            return;
        }
        nativePlayer.releaseEffect(id);
    }

    /**
     * 以nativeid标识查找
     */
    protected RenderId findEffectKey(int id) {
        for (RenderId renderId : effectParams.keySet()) {
            if (renderId.nativeId == id) {
                return renderId;
            }
        }
        return null;
    }

    public GroupSceneRenderer getGroupSceneRenderer() {
        return groupSceneRenderer;
    }


    @SuppressWarnings("unchecked")
    public <T extends EffectParam> T getEffectParam(int id) {
        RenderId renderId = findEffectKey(id);
        if (renderId == null) {
            return null;
        }
        return (T) effectParams.get(renderId);
    }

    public StickerStateManager getStickerRenderer() {
        return stickerRenderer;
    }

    public OverlayRenderer getOverlayRenderer() {
        return overlayRenderer;
    }

    /**
     * 用来检查该param是否为空
     */
    public boolean isEffectEmpty(int id) {
        // A missing param and a param whose isEmpty is true both count as empty.
        return getEffectParam(id) == null || getEffectParam(id).isEmpty();
    }

    public void pause() {
        // pause stops the sticker music; resume drops the stale players (and listeners) before
        // the native side calls onStkInit again.
        stickerRenderer.pauseAll();
        groupSceneRenderer.onPause();
    }

    public void resume() {
        // Order matters here. The subclass preparation hook runs first, then the old sticker
        // players are dropped, then the group scene resumes.
        onPrepare();
        stickerRenderer.release();
        groupSceneRenderer.onResume();
    }

    // ----------------------------下面是直接处理参数的函数

    public void updateAll() {
        for (RenderId key : effectParams.keySet()) {
            // Passes false, unlike refreshAll. In CamRenderEngine only the alpha-mix handler acts
            // in that case.
            applyParam(key, effectParams.get(key), false);
        }
    }

    /**
     * CamRenderEngine overrides this with a dispatch on toolId. This base version throws.
     */
    protected void applyParam(RenderId renderId, EffectParam param, boolean fresh) {
        throw new NullPointerException();
    }


    // 返回新特效的 nativeId，toolId 非正时返回0
    public int addEffect(int toolId, int order) {
        if (toolId <= 0) {
            return 0;
        }
        // The key and its param are stored before applyEffect runs, so the effect is already
        // findable by nativeId during setup.
        int nativeId = queryPlayerValue(toolId);
        RenderId renderId = new RenderId(toolId, nativeId, order);
        EffectParam param = ParamFactory.createParam(renderId.toolId);
        effectParams.put(renderId, param);
        applyEffect(renderId);
        return renderId.nativeId;
    }

    // 按传入顺序依次添加，返回对应的 nativeId 数组
    public int[] addEffects(int... strs) {
        // Unlike addEffect, toolIds are not checked here. Each array index becomes the order
        // value, so an input of {a, b} gets orders 0 and 1.
        if (strs == null) {
            return null;
        }
        int[] ids = new int[strs.length];
        for (int i = 0; i < strs.length; i++) {
            int nativeId = queryPlayerValue(strs[i]);
            RenderId renderId = new RenderId(strs[i], nativeId, i);
            EffectParam param = ParamFactory.createParam(renderId.toolId);
            effectParams.put(renderId, param);
            ids[i] = renderId.nativeId;
            applyEffect(renderId);
        }
        return ids;
    }

    private int queryPlayerValue(int effect) {
        return nativePlayer.createEffect(effect);
    }

    private void applyEffect(RenderId renderId) {
        // Only these tool ids get native setup or callbacks: the sticker callback, resource init
        // with or without the bundled image, and the combined overlay and group-scene
        // registration. Any other toolId is only created.
        if (renderId.toolId == 119) {
            nativePlayer.setStickerCallback(renderId.nativeId, stickerRenderer.registerCallback(renderId.nativeId));
        } else if (renderId.toolId == 116) {
            nativePlayer.initEffect(renderId.nativeId, context, "gpubeauty/white.png", true);
        } else if (renderId.toolId == 118
                || renderId.toolId == 128) {
            nativePlayer.initEffect(renderId.nativeId, context, null, false);
        } else if (renderId.toolId == 142) {
            nativePlayer.initEffect(renderId.nativeId, context, "gpubeauty/white.png", true);
            nativePlayer.setOverlayCallback(renderId.nativeId, overlayRenderer.registerCallback(renderId.nativeId));
            nativePlayer.setGroupSceneCallback(renderId.nativeId, groupSceneRenderer.registerCallback(renderId.nativeId));
        }
    }

    public void removeEffect(int effectId) {
        RenderId renderId = findEffectKey(effectId);
        if (renderId != null) {
            // The native removal below still runs when the id is not in the map, as long as it is
            // nonzero.
            effectParams.remove(renderId);
        }
        removePlayerEffect(effectId);
    }

    /**
     * 标脏整组渲染器
     */
    public void markAllDirty() {
        if (effectParams.isEmpty()) {
            return;
        }
        for (EffectParam param : effectParams.values()) {
            if (null != param) {
                // A dirty flag makes the next apply with the flag set reload that effect's native
                // resource.
                param.dirty = true;
            }
        }
    }

    public void onEnableChanged(boolean enable) {
    }

    /**
     * 设置渲染器渲染顺序
     */
    public void setEffectOrder(int effectId, int order) {
        RenderId renderId = findEffectKey(effectId);
        if (renderId != null) {
            // Priority is part of the TreeMap's sort key, so the entry is taken out before the
            // change and put back after it to keep the map in render order.
            EffectParam param = effectParams.remove(renderId);
            renderId.priority = order;
            effectParams.put(renderId, param);
        }
    }

    public void onEffectUpdated(int effectId, int maxEditId) {
    }

    public void onEffectRemoved(int effectId) {
    }

    public void setFloatParam(int nativeId, float value) {
        if (nativeId == 0) {
            return;
        }
        nativePlayer.setFloatParam(nativeId, value);
    }

    public void setEffectParam(int effectId, EffectParam param) {
        RenderId key = findEffectKey(effectId);
        if (key != null) {
            // Only replaces the param for a known id. Nothing is applied until the next refresh.
            effectParams.put(key, param);
        }
    }

    public void setEnabled(int effectId, boolean enable) {
        if (effectId == 0) {
            return;
        }
        nativePlayer.setEnabled(effectId, enable);
    }

}
