/*
 * Turns each stored EffectParam into NativePlayer calls, choosing a handler by the RenderId's
 * toolId in applyParam. Each handler casts the param to the type it expects, skips null or empty
 * params, and mostly acts only when the boolean flag is true. The param's dirty flag decides
 * whether a resource, mask or texture is loaded again; the handler clears it after loading so
 * later refreshes only resend cheap values such as alpha, transforms or draw params. The alpha-mix
 * handler is the only one that also works with the flag false, where it uploads a bitmap as a GL
 * texture instead of loading a path.
 */
package com.cydelor.render.effect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.constant.RenderId;
import com.cydelor.render.param.AlphaMixParam;
import com.cydelor.render.param.AmbientParam;
import com.cydelor.render.param.BeautyParam;
import com.cydelor.render.param.BlendParam;
import com.cydelor.render.param.BrightnessParam;
import com.cydelor.render.param.ColorAdjustParam;
import com.cydelor.render.param.EffectParam;
import com.cydelor.render.param.FacialShapeParam;
import com.cydelor.render.param.GlitterParam;
import com.cydelor.render.param.ParamGroupScene;
import com.cydelor.render.param.ParamMakeup;
import com.cydelor.render.param.ParamMakeup.MakeupItem;
import com.cydelor.render.param.ParamText;
import com.cydelor.render.param.ParamTexture;
import com.cydelor.render.param.ParamWarp;
import com.cydelor.render.param.SkinColorParam;
import com.cydelor.render.param.StickerAnimParam;
import com.cydelor.render.texture.GlTextureUtils;

/**
 * 拍摄相关
 */
public final class CamRenderEngine extends AbsRenderEngine {


    public CamRenderEngine(Context context, NativePlayer nativePlayer) {
        super(context, nativePlayer);
    }//function end

    private void applyAlphaMix(int id, EffectParam p, boolean all) {
        if (p == null || p.isEmpty()) {
            return;
        }
        AlphaMixParam param = (AlphaMixParam) p;
        // With the flag true, the resource is loaded from the path. With it false, param.bitmap is
        // uploaded as a GL texture on the calling thread and its id is passed to the native side.
        // In both branches this happens only while dirty and only when the source is present.
        if (all) {
            if (!TextUtils.isEmpty(param.resPath) && param.dirty) {
                LogUtils.debug("CamEngine", "doAlphaMix param  param: " + param.toString());
                nativePlayer.loadResource(id, param.resPath, true, param.encrypted);
                param.dirty = false;
            }
        } else {
            if (param.bitmap != null && param.dirty) {
                LogUtils.debug("CamEngine", "doAlphaMix param  param: " + param.toString());
                int mini = GlTextureUtils.loadBitmapTextureAndRecycle(param.bitmap, false);
                LogUtils.debug("CamEngine", "doAlphaMix current thread: " + Thread.currentThread() + " texId: " + mini);
                nativePlayer.setTexture(id, mini, param.bitmap.getWidth(), param.bitmap.getHeight(), true);
                param.dirty = false;
            }
        }
    }//function end

    private void applyAmbient(int id, EffectParam p, boolean refresh) {
        if (p == null || p.isEmpty()) {
            return;
        }
        AmbientParam param = (AmbientParam) p;
        if (refresh) {
            LogUtils.debug("CamEngine", "ambient param res : " + param.resPath + " encrypt: " + param.encrypted);
            LogUtils.debug("CamEngine", "ambient param rotate: " + param.rotate + " scale: " + param.scale + " transX: " + param.transX + " transY: " + param.transY);
            // The resource loads only once per dirty cycle, but the transform below is resent on
            // every refresh, so a rotate, scale or translate change needs no dirty flag.
            if (param.dirty) {//初始化资源
                nativePlayer.loadResource(id, param.resPath, true, param.encrypted);
                param.dirty = false;
            }
            nativePlayer.setTransform(id, param.rotate, param.scale, param.transX, param.transY);
        }
    }//function end

    private void applyRotate(int id, EffectParam p, boolean refresh) {
        if (p == null || p.isEmpty()) {
            return;
        }
        BrightnessParam param = (BrightnessParam) p;
        if (refresh) {
            // The value field of the param is forwarded as the rotate parameter.
            nativePlayer.setRotateParam(id, param.value);
        }
    }//function end

    private void applyColorAdjust(int id, EffectParam p, boolean refresh) {
        if (p == null || p.isEmpty()) {
            return;
        }
        ColorAdjustParam param = (ColorAdjustParam) p;
        if (refresh) {
            if (param.dirty) {
                //vignette & noise  贴图单独处理
                if (param.type == 2) {
                    String res = "adjusts/vignette/vignette.webp";
                    LogUtils.debug("CamEngine", "load vignette res " + res);
                    nativePlayer.loadResource(id, res, true, false);
                }
                if (param.type == 8) {
                    String res = "adjusts/texture/noise.jpg";
                    LogUtils.debug("CamEngine", "load texture res " + res);
                    nativePlayer.loadResource(id, res, true, true);
                }
                param.dirty = false;
            }
            LogUtils.debug("CamEngine", "doColorAdjust param  param: " + param.toString());
            // Runs on every refresh, dirty or not, so a value change takes effect without
            // reloading.
            nativePlayer.setColorAdjust(id, param.type, param.getValue());
        }
    }//function end

    private void applyBlend(int id, EffectParam p, boolean all) {
        // There is no isEmpty check here, so an empty blend param still sends its mode and alpha.
        if (p == null) {
            return;
        }
        BlendParam param = (BlendParam) p;
        if (all) {
            nativePlayer.setBlendParam(id, param.mode, param.alpha);
        }
    }//function end

    private void applyFacialShape(int id, EffectParam p, boolean all) {
        if (p == null || p.isEmpty()) {
            return;
        }
        FacialShapeParam param = (FacialShapeParam) p;
        if (all) {
            LogUtils.debug("CamEngine", "FacialShape param  param: " + param.toString());
            //@formatter:off
            nativePlayer.setFacialShape(id, param.faceWidth, param.faceHeight, param.chinScale, param.type, param.eyeScale, param.noseScale, param.mouthScale, param.browScale, param.jawScale);
            //@formatter:on
        }
    }//function end

    private void applyFilter(int id, EffectParam p, boolean all) {
        if (p == null || p.isEmpty()) {
            return;
        }
        ParamTexture param = (ParamTexture) p;
        if (all) {
            LogUtils.debug("CamEngine", "filter param res : " + param.resPath + " encrypt: " + param.encrypted);
            if (param.dirty) {
                nativePlayer.loadResource(id, param.resPath, true, param.encrypted);
                param.dirty = false;
            }
            // Alpha is resent on every call, while the lookup resource is reloaded only when
            // dirty.
            nativePlayer.setFilterAlpha(id, param.alpha);
            // Filters whose path contains any of these three substrings also get native int param
            // 50 set to 0.
            if (param.resPath.contains("Gold") || param.resPath.contains("Multi") || param.resPath.contains("Origin")) {
                nativePlayer.setIntParam(id, 50, 0);
            }
        }
    }//function end

    private void applyBeauty(int id, EffectParam p, boolean all) {
        if (p == null || p.isEmpty()) {
            return;
        }
        BeautyParam param = (BeautyParam) p;
        if (all) {
            LogUtils.debug("CamEngine", "GPUBeauty param  param: " + param.toString());
            nativePlayer.setBeautyParam(id, param.intensity, param.type);
        }
    }//function end

    private void applyGlitter(int id, EffectParam p, boolean all) {
        if (p == null || p.isEmpty()) {
            return;
        }
        GlitterParam param = (GlitterParam) p;
        if (all) {
            LogUtils.debug("CamEngine", "glitter param res : " + param.label + " encrypt: " + param.encrypted);
            LogUtils.debug("CamEngine", "glitter param action: " + param.action + " size: " + param.size + " alpha: " + param.alpha + " centerX: " + param.centerX + " centerY: " + param.centerY);
            if (param.dirty) {
                // The mask is set before the resource is loaded, and both happen only while dirty.
                // The draw params, rotation and color below are sent on every call.
                nativePlayer.setMask(id, param.mask, false);
                nativePlayer.loadResource(id, param.label, true, param.encrypted);
                param.dirty = false;
            }
            //@formatter:off
            nativePlayer.setDrawParam(id, param.mode, param.action, param.size, param.alpha, param.centerX, param.centerY);
            nativePlayer.setFloatParam(id, param.rotation);
            nativePlayer.setColor(id, param.red, param.green, param.blue);
            //@formatter:on
        }
    }//function end

    private void applyStickerParam(int id, EffectParam p, boolean all) {
        if (p == null || p.isEmpty()) {
            return;
        }
        ParamGroupScene param = (ParamGroupScene) p;
        if (all) {
            LogUtils.debug("CamEngine", "sticker param  param: " + param.toString());
            if (param.dirty) {
                nativePlayer.loadResource(id, param.resPath, true, param.encrypted);
                param.dirty = false;
            }
        }
    }//function end

    private void applyHalo(int id, EffectParam p, boolean all) {
        if (p == null || p.isEmpty()) {
            return;
        }
        ParamText param = (ParamText) p;
        if (all) {
            LogUtils.debug("CamEngine", "halo param res : " + param.text + " encrypt: " + param.encrypted);
            LogUtils.debug("CamEngine", "halo param action: " + param.action + " size: " + param.size + " alpha: " + param.alpha + " centerX: " + param.centerX + " centerY: " + param.centerY);
            if (param.dirty) {
                nativePlayer.setMask(id, param.mask, false);
                // The text field, not a path field, is the value handed to loadResource here.
                nativePlayer.loadResource(id, param.text, true, param.encrypted);
                param.dirty = false;
            }
            //@formatter:off
            nativePlayer.setDrawParam(id, param.mode, param.action, param.size, param.alpha, param.centerX, param.centerY);
            nativePlayer.setFloatParam(id, param.rotation);
            //@formatter:on
        }
    }//function end

    private void applyMagicMirror(int id, EffectParam p, boolean all) {
        // Unlike the other handlers, the null and empty check happens only inside the flag branch,
        // after the cast.
        if (all) {
            ParamWarp param = (ParamWarp) p;
            if (param == null || param.isEmpty()) {
                return;
            }
            if (param.dirty) {
                nativePlayer.loadResource(id, param.resPath, true, param.encrypted);
                Log.d("CamEngine", "doMagicMirror: " + param.xOffsets[0] + ", " + param.yOffsets[0] + ", " + param.alphas[0]);
                param.dirty = false;
            }
        }
    }//function end

    private void applyMakeup(int id, EffectParam p, boolean all) {
        if (p == null || p.isEmpty()) {
            return;
        }
        ParamMakeup param = (ParamMakeup) p;

        if (all) {
            LogUtils.debug("CamEngine", "doMakeup param  param: " + param.toString());
            // The whole layer chain starts at the selected item and shares the param's dirty and
            // encrypted flags. Every layer is reloaded when the param is dirty.
            applyMakeupLayer(id, param.getSelectedItem(), param.dirty, param.encrypted);
        }
    }//function end

    private void applySkinColor(int id, EffectParam p, boolean all) {
        if (p == null || p.isEmpty()) {
            return;
        }
        SkinColorParam param = (SkinColorParam) p;
        if (all) {
            LogUtils.debug("CamEngine", "skinColor param res : " + param.resPath + " encrypt: " + param.encrypted);
            //@formatter:off
            LogUtils.debug("CamEngine", "skinColor param action: " + param.action + " size: " + param.size + " alpha: " + param.alpha + " centerX: " + param.centerX + " centerY: " + param.centerY);
            //@formatter:on
            if (param.dirty) {
                nativePlayer.setMask(id, param.mask, false);
                nativePlayer.loadResource(id, param.resPath, true, param.encrypted);
                param.dirty = false;
            }
            //@formatter:off
            nativePlayer.setDrawParam(id, param.mode, param.action, param.size, param.alpha, param.centerX, param.centerY);
            nativePlayer.setFloatParam(id, param.rotation);
            //@formatter:on
        }
    }//function end

    private void applyStickerAnim(int id, EffectParam p, boolean all) {
        if (p == null || p.isEmpty()) {
            return;
        }
        StickerAnimParam param = (StickerAnimParam) p;
        if (all) {
            LogUtils.debug("CamEngine", "sticker param  param: " + param.toString());
            if (param.dirty) {
                // Only loads the resource. No per-frame values are sent for this tool.
                nativePlayer.loadResource(id, param.resPath, true, param.encrypted);
                param.dirty = false;
            }
        }
    }//function end

    private void applyNothing(int id, boolean update) {
    }// 无需处理参数


    // 逐层设置妆容，直到链表末尾
    private void applyMakeupLayer(int id, MakeupItem item, boolean dirty, boolean encrypted) {
        // Stops at a null item. Each layer's rect is sent as left, top, width and height.
        if (item == null) {
            return;
        }

        //@formatter:off
        nativePlayer.setMakeupLayer(id, item.type , item.intensity, item.path, dirty , encrypted, item.rect.left, item.rect.top, item.rect.width(), item.rect.height());
        //@formatter:on

        MakeupItem next = item.next;
        if (next != null) {
            // The recursion depth equals the length of the chain. For example, three linked items
            // produce three setMakeupLayer calls in list order.
            applyMakeupLayer(id, next, dirty, encrypted);
        }
    }

    @Override
    protected void applyParam(RenderId renderId, EffectParam p, boolean all) {
        if (renderId == null) {
            return;
        }

        // Each toolId maps to one handler, and an unlisted toolId does nothing. For example,
        // toolId 107 with the flag true goes to applyFilter, which loads the path if dirty and
        // then sets the alpha.
        if (renderId.toolId == 98) {
            // This tool has no params to push, so its handler is empty.
            applyNothing(renderId.nativeId, all);
        } else if (renderId.toolId == 111) {
            applyBlend(renderId.nativeId, p, all);
        } else if (renderId.toolId == 112) {
            applySkinColor(renderId.nativeId, p, all);
        } else if (renderId.toolId == 107) {
            applyFilter(renderId.nativeId, p, all);
        } else if (renderId.toolId == 113) {
            applyGlitter(renderId.nativeId, p, all);
        } else if (renderId.toolId == 114) {
            applyHalo(renderId.nativeId, p, all);
        } else if (renderId.toolId == 120) {
            applyAmbient(renderId.nativeId, p, all);
        } else if (renderId.toolId == 116) {
            applyBeauty(renderId.nativeId, p, all);
        } else if (renderId.toolId == 118) {
            applyFacialShape(renderId.nativeId, p, all);
        } else if (renderId.toolId == 119) {
            applyStickerAnim(renderId.nativeId, p, all);
        } else if (renderId.toolId == 128) {
            applyMakeup(renderId.nativeId, p, all);
        } else if (renderId.toolId == 138) {
            applyMagicMirror(renderId.nativeId, p, all);
        } else if (renderId.toolId == 132) {
            applyRotate(renderId.nativeId, p, all);
        } else if (renderId.toolId == 134) {
            applyColorAdjust(renderId.nativeId, p, all);
        } else if (renderId.toolId == 135) {
            applyAlphaMix(renderId.nativeId, p, all);
        } else if (renderId.toolId == 142) {
            // For this tool the param is handled as a ParamGroupScene and only its resource is
            // loaded.
            applyStickerParam(renderId.nativeId, p, all);
        }
    }//function end


}//class end
