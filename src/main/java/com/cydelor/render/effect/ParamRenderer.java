/*
 * Turns per-effect parameter objects into calls on the shared NativePlayer, dispatching on the
 * RenderId's toolId to one handler per effect kind and addressing the player by nativeId. Each
 * handler branches on isPreUpdate: when true it pushes settings and loads resources, and when
 * false it binds the effect and renders it. applyTexture and applyAlphaMix also upload bitmaps
 * during the render branch. Params carry one-shot fields such as needLoad, isPreview, groupIndexes
 * and version, which handlers consume and clear, so the matching native call is made once until
 * the field is set again.
 */
package com.cydelor.render.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.constant.RenderId;
import com.cydelor.render.param.AlphaMixParam;
import com.cydelor.render.param.AmbientParam;
import com.cydelor.render.param.BackgroundParam;
import com.cydelor.render.param.BeautyParam;
import com.cydelor.render.param.BitmapParam;
import com.cydelor.render.param.BlendParam;
import com.cydelor.render.param.BrightnessParam;
import com.cydelor.render.param.ColorAdjustParam;
import com.cydelor.render.param.DeformParam;
import com.cydelor.render.param.EffectParam;
import com.cydelor.render.param.FaceLiftParam;
import com.cydelor.render.param.FacialShapeParam;
import com.cydelor.render.param.PairValueParam;
import com.cydelor.render.param.ParamColor;
import com.cydelor.render.param.ParamGroupScene;
import com.cydelor.render.param.ParamIndex;
import com.cydelor.render.param.ParamMakeup;
import com.cydelor.render.param.ParamMuscle;
import com.cydelor.render.param.ParamText;
import com.cydelor.render.param.ParamTexture;
import com.cydelor.render.param.PointsParam;
import com.cydelor.render.param.SkinColorParam;
import com.cydelor.render.param.StickerAnimParam;
import com.cydelor.render.param.TallerParam;
import com.cydelor.render.param.TransBlurParam;
import com.cydelor.render.texture.GlTextureUtils;

import java.util.ArrayList;

public class ParamRenderer extends AbsRenderEngine {
    private static final String TAG = "EditEngine";

    public ParamRenderer(Context context, NativePlayer nativePlayer) {
        super(context, nativePlayer);
    }

    @Override
    protected void applyParam(RenderId renderId, EffectParam param, boolean isPreUpdate) {
        // Returns before dispatch for a null renderId or a param with disabled set, so that effect
        // gets neither its setup nor its render call in this pass. A null param still reaches its
        // handler; the two clear passes never read it, and every other handler returns on null.
        if (renderId == null) return;
        if (param != null && param.disabled) return;
        // toolId selects the effect handler, nativeId addresses the effect in the native player
        if (98 == renderId.toolId) {
            this.clearPass(renderId.nativeId, isPreUpdate);
        } else if (106 == renderId.toolId) {
            this.clearPassOther(renderId.nativeId, isPreUpdate);
        } else if (105 == renderId.toolId) {
            this.applyTaller(renderId.nativeId, param, isPreUpdate);
        } else if (117 == renderId.toolId || 133 == renderId.toolId) {
            // Two tool ids share the deform handler, and both must carry a DeformParam or the cast
            // fails.
            this.applyDeform(renderId.nativeId, param, isPreUpdate);
        } else if (108 == renderId.toolId) {
            this.applyPoints(renderId.nativeId, param, isPreUpdate);
        } else if (109 == renderId.toolId) {
            this.applyPairValue(renderId.nativeId, param, isPreUpdate);
        } else if (111 == renderId.toolId) {
            this.applyFaceParam(renderId.nativeId, param, isPreUpdate);
        } else if (112 == renderId.toolId) {
            this.applySkinColor(renderId.nativeId, param, isPreUpdate);
        } else if (104 == renderId.toolId) {
            this.applyMuscle(renderId.nativeId, param, isPreUpdate);
        } else if (107 == renderId.toolId) {
            this.applyFilter(renderId.nativeId, param, isPreUpdate);
        } else if (113 == renderId.toolId) {
            this.applyGlitter(renderId.nativeId, param, isPreUpdate);
        } else if (114 == renderId.toolId) {
            this.applyHalo(renderId.nativeId, param, isPreUpdate);
        } else if (120 == renderId.toolId) {
            this.applyAmbient(renderId.nativeId, param, isPreUpdate);
        } else if (124 == renderId.toolId) {
            // Tool ids 124, 125 and 126 all route to the same handler and all need a
            // TransBlurParam.
            this.applyTransBlur(renderId.nativeId, param, isPreUpdate);
        } else if (125 == renderId.toolId) {
            this.applyTransBlur(renderId.nativeId, param, isPreUpdate);
        } else if (126 == renderId.toolId) {
            this.applyTransBlur(renderId.nativeId, param, isPreUpdate);
        } else if (116 == renderId.toolId) {
            this.applyBeauty(renderId.nativeId, param, isPreUpdate);
        } else if (118 == renderId.toolId) {
            this.applyFacialShape(renderId.nativeId, param, isPreUpdate);
        } else if (119 == renderId.toolId) {
            this.applyStickerLite(renderId.nativeId, param, isPreUpdate);
        } else if (128 == renderId.toolId) {
            this.applyMakeup(renderId.nativeId, param, isPreUpdate);
        } else if (132 == renderId.toolId) {
            this.applyBrightness(renderId.nativeId, param, isPreUpdate);
        } else if (134 == renderId.toolId) {
            this.applyColorAdjust(renderId.nativeId, param, isPreUpdate);
        } else if (135 == renderId.toolId) {
            this.applyAlphaMix(renderId.nativeId, param, isPreUpdate);
        } else if (136 == renderId.toolId) {
            this.applyTexture(renderId.nativeId, param, isPreUpdate);
        } else if (137 == renderId.toolId) {
            this.applyBackground(renderId.nativeId, param, isPreUpdate);
        } else if (139 == renderId.toolId) {
            this.applySkinSmooth(renderId.nativeId, param, isPreUpdate);
        } else if (143 == renderId.toolId) {
            this.applyFaceLift(renderId.nativeId, param, isPreUpdate);
        } else if (142 == renderId.toolId) {
            // A toolId matching no branch is ignored without error, so a new effect kind needs its
            // own branch here.
            this.applySticker(renderId.nativeId, param, isPreUpdate);
        }
    }

    private void applyGlitter(int nativeId, EffectParam param, boolean isPreUpdate) {
        // An empty param skips both branches, so an empty glitter neither loads resources nor
        // renders.
        if (param == null || param.isEmpty()) return;
        // The cast assumes the param class that belongs to this toolId; any other EffectParam
        // subtype throws ClassCastException here, and the same holds in every handler below.
        ParamColor paramColor = (ParamColor) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "glitter param res : " + paramColor.label + " encrypt: " + paramColor.encrypt);
            LogUtils.log(TAG, "glitter param action: " + paramColor.action + " size: " + paramColor.size + " alpha: " + paramColor.alpha + " centerX: " + paramColor.centerX + " centerY: " + paramColor.centerY);

            // The extra resource from resPath is loaded before the main resource named by label,
            // then needLoad is cleared so later pre-updates only push settings; setting needLoad
            // again forces a reload.
            if (paramColor.needLoad) {
                nativePlayer.loadExtraResource(nativeId, paramColor.resPath, false);
                nativePlayer.loadResource(nativeId, paramColor.label, true, paramColor.encrypt);
                paramColor.needLoad = false;
            }

            // Action, speed and color are sent on every pre-update, not only after a load, so
            // edits to these fields take effect without reloading.
            nativePlayer.setActionParam(nativeId, paramColor.mode, paramColor.action,
                    paramColor.size, paramColor.alpha, paramColor.centerX, paramColor.centerY);
            nativePlayer.setSpeed(nativeId, paramColor.speed);
            nativePlayer.setColor(nativeId, paramColor.red, paramColor.green, paramColor.blue);
        } else {
            // Binding by nativeId before render makes the render call apply to this effect rather
            // than to whatever the player bound last; every render branch below follows this
            // bind-then-render order.
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyHalo(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null || param.isEmpty()) return;
        ParamText paramText = (ParamText) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "halo param res : " + paramText.text + " encrypt: " + paramText.encrypt);
            LogUtils.log(TAG, "halo param action: " + paramText.action + " size: " + paramText.size + " alpha: " + paramText.alpha + " centerX: " + paramText.centerX + " centerY: " + paramText.centerY);

            // Same load-once order as glitter, but the main resource name comes from text and no
            // color is set.
            if (paramText.needLoad) {
                nativePlayer.loadExtraResource(nativeId, paramText.resPath, false);
                nativePlayer.loadResource(nativeId, paramText.text, true, paramText.encrypt);
                paramText.needLoad = false;
            }
            nativePlayer.setActionParam(nativeId, paramText.mode, paramText.action,
                    paramText.size, paramText.alpha, paramText.centerX, paramText.centerY);
            // The extra field is what gets sent as the speed.
            nativePlayer.setSpeed(nativeId, paramText.extra);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyStickerLite(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null || param.isEmpty()) return;
        // Reads a StickerAnimParam; applySticker repeats these steps for a ParamGroupScene and
        // adds a version step.
        StickerAnimParam paramGroupScene = (StickerAnimParam) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "sticker param  param: " + paramGroupScene.toString());
            // The resource at resPath is loaded once, then needLoad is cleared.
            if (paramGroupScene.needLoad) {
                nativePlayer.loadResource(nativeId, paramGroupScene.resPath, true, paramGroupScene.encrypt);
                paramGroupScene.needLoad = false;
            }

            // isPreview works as a one-shot trigger: it sends isResUpdate and is cleared, so the
            // next pre-update skips this call unless the flag is set again.
            if (paramGroupScene.isPreview) {
                nativePlayer.setResUpdate(nativeId, paramGroupScene.isResUpdate);
                paramGroupScene.isPreview = false;
            }

            // groupIndexes is sent once and then nulled, so a later pre-update without new indexes
            // makes no setGroupIndexes call.
            if (paramGroupScene.groupIndexes != null) {
                nativePlayer.setGroupIndexes(nativeId, paramGroupScene.groupIndexes);
                paramGroupScene.groupIndexes = null;
            }

        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applySticker(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null || param.isEmpty()) return;
        ParamGroupScene paramGroupScene = (ParamGroupScene) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "sticker param  param: " + paramGroupScene.toString());
            if (paramGroupScene.needLoad) {
                nativePlayer.loadResource(nativeId, paramGroupScene.resPath, true, paramGroupScene.encrypt);
                paramGroupScene.needLoad = false;
            }

            if (paramGroupScene.isPreview) {
                nativePlayer.setResUpdate(nativeId, paramGroupScene.isResUpdate);
                paramGroupScene.isPreview = false;
            }

            if (paramGroupScene.groupIndexes != null) {
                nativePlayer.setGroupIndexes(nativeId, paramGroupScene.groupIndexes);
                paramGroupScene.groupIndexes = null;
            }

            // version follows the same send-once-then-null rule as groupIndexes.
            if (paramGroupScene.version != null) {
                nativePlayer.setVersion(nativeId, paramGroupScene.version);
                paramGroupScene.version = null;
            }

        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyMakeup(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null || param.isEmpty()) return;
        ParamMakeup paramMakeup = (ParamMakeup) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "doMakeup param  param: " + paramMakeup.toString());
            // The whole chain starting at the selected item is applied during the pre-update, and
            // the param's needLoad and encrypt are passed to every item in that chain.
            applyMakeupLayer(nativeId, paramMakeup.getSelectedItem(), paramMakeup.needLoad, paramMakeup.encrypt);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyDeform(int nativeId, EffectParam param, boolean isPreUpdate) {
        // Only null is rejected, not isEmpty, so an empty DeformParam still pushes its values and
        // still renders.
        if (param == null) return;
        DeformParam deformParam = (DeformParam) param;
        if (isPreUpdate) {
            // point must be non-null, since it is read both for logging and for its x and y.
            LogUtils.e(TAG, "deform param radius: " + deformParam.radius + " ,deform.point: " + deformParam.point.toString());
            nativePlayer.setDeform(nativeId, deformParam.enabled, deformParam.mode, deformParam.count,
                    deformParam.radius, deformParam.point.x, deformParam.point.y);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyFacialShape(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null || param.isEmpty()) return;
        FacialShapeParam facialShapeParam = (FacialShapeParam) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "FacialShape param  param: " + facialShapeParam.toString());
            // All nine shape values go out on every pre-update; there is no resource step.
            nativePlayer.setFacialShape(nativeId, facialShapeParam.strength, facialShapeParam.width,
                    facialShapeParam.height, facialShapeParam.scale, facialShapeParam.offsetX,
                    facialShapeParam.offsetY, facialShapeParam.shiftX, facialShapeParam.shiftY,
                    facialShapeParam.angle);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyTransBlur(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null || param.isEmpty()) return;
        TransBlurParam transBlurParam = (TransBlurParam) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "transblur param  param: " + transBlurParam.toString());
            // A scale above 1 shrinks both blur amounts by its inverse, and any scale up to 1
            // leaves them as they are. Example: scale 4 gives a factor of 0.25, so blurX 20 and
            // blurY 8 are sent as 5 and 2; scale 0.5 gives factor 1.
            float scaleX = transBlurParam.scale > 1f ? 1f / transBlurParam.scale : 1f;
            nativePlayer.setTransBlur(nativeId, transBlurParam.sampleX, transBlurParam.sampleY, transBlurParam.center.x,
                    transBlurParam.center.y, transBlurParam.angle,
                    transBlurParam.blurX * scaleX, transBlurParam.blurY * scaleX, transBlurParam.strength);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyPoints(int nativeId, EffectParam param, boolean isPreUpdate) {
        // Nothing happens in the pre-update; setting the points and rendering both take place in
        // the render branch.
        if (isPreUpdate) return;
        if (param == null) return;
        PointsParam pointsParam = (PointsParam) param;
        // With no points it calls render once without binding this id, so the call runs against
        // whatever the player had bound before.
        if (pointsParam.points == null || pointsParam.points.isEmpty()) {
            nativePlayer.render();
            return;
        }
        // Iterating over a copy keeps changes to points during rendering from throwing
        // ConcurrentModificationException. Each entry needs at least four floats and gets its own
        // bind, setPoints and render, so three entries mean three render calls.
        for (float[] point : new ArrayList<>(pointsParam.points)) {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.setPoints(nativeId, point[0], point[1], point[2], point[3]);
            nativePlayer.render();
        }
    }

    private void applyTaller(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (isPreUpdate) return;
        if (param == null) return;
        TallerParam tallerParam = (TallerParam) param;
        if (tallerParam.points == null || tallerParam.points.isEmpty()) {
            nativePlayer.render();
            return;
        }
        // Same per-entry loop as applyPoints, but each entry needs three floats for setTaller.
        for (float[] point : new ArrayList<>(tallerParam.points)) {
            LogUtils.e(TAG, "taller param : "+point[0]+" , "+point[1]+" , "+point[2]);
            nativePlayer.bindEffect(nativeId);
            nativePlayer.setTaller(nativeId, point[0], point[1], point[2]);
            nativePlayer.render();
        }
    }

    private void applyPairValue(int nativeId, EffectParam param, boolean isPreUpdate) {
        // No isEmpty check, so the pair is sent even for an empty param.
        if (param == null) return;
        PairValueParam colorAdjustParam = (PairValueParam) param;
        if (isPreUpdate) {
            nativePlayer.setPairValue(nativeId, colorAdjustParam.first, colorAdjustParam.second);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyFaceParam(int nativeId, EffectParam param, boolean isPreUpdate) {
        // No isEmpty check either; mode and intensity are sent whenever the param is non-null.
        if (param == null) return;
        BlendParam blendParam = (BlendParam) param;
        if (isPreUpdate) {
            nativePlayer.setBlend(nativeId, blendParam.mode, blendParam.intensity);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyMuscle(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null) return;
        ParamMuscle muscleParam = (ParamMuscle) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "muscle param : " + muscleParam.toString());
            // needLoad gates the resource load once, while alpha and the corners from
            // getVertexCorners go out on every pre-update.
            if (isPreUpdate && muscleParam.needLoad) {
                nativePlayer.loadResource(nativeId, muscleParam.resPath, true, muscleParam.encrypt);
                muscleParam.needLoad = false;
            }
            nativePlayer.setMuscle(nativeId, muscleParam.alpha, muscleParam.getVertexCorners());
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyFaceLift(int nativeId, EffectParam param, boolean isPrepare) {
        if (param == null) return;
        FaceLiftParam faceLiftParam = (FaceLiftParam) param;
        if (isPrepare) {
            // resPath is loaded together with the param's index, once per needLoad; the value from
            // getValue is then sent between x and y, along with ratio, on every pre-update.
            if (isPrepare && faceLiftParam.needLoad) {
                nativePlayer.loadResourceWithIndex(nativeId, faceLiftParam.resPath, faceLiftParam.index, true, faceLiftParam.encrypt);
                faceLiftParam.needLoad = false;
            }
            nativePlayer.setFaceLift(nativeId, faceLiftParam.x, faceLiftParam.getValue(), faceLiftParam.y, faceLiftParam.ratio);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applySkinColor(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null || param.isEmpty()) return;
        SkinColorParam skinColorParam = (SkinColorParam) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "skinColor param res : " + skinColorParam.label + " encrypt: " + skinColorParam.encrypt);
            LogUtils.log(TAG, "skinColor param action: " + skinColorParam.action + " size: " + skinColorParam.size + " alpha: " + skinColorParam.alpha + " centerX: " + skinColorParam.centerX + " centerY: " + skinColorParam.centerY);

            // Same load order as glitter: the extra resource from resPath, then the one named by
            // label; speed is sent but no color.
            if (skinColorParam.needLoad) {
                nativePlayer.loadExtraResource(nativeId, skinColorParam.resPath, false);
                nativePlayer.loadResource(nativeId, skinColorParam.label, true, skinColorParam.encrypt);
                skinColorParam.needLoad = false;
            }

            nativePlayer.setActionParam(nativeId, skinColorParam.mode, skinColorParam.action,
                    skinColorParam.size, skinColorParam.alpha, skinColorParam.centerX, skinColorParam.centerY);
            nativePlayer.setSpeed(nativeId, skinColorParam.speed);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyFilter(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null || param.isEmpty()) return;
        ParamTexture paramTexture = (ParamTexture) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "filter param res : " + paramTexture.resPath + " encrypt: " + paramTexture.encrypt);
            // The filter resource is loaded once per needLoad, while alpha is pushed on every
            // pre-update so strength changes need no reload.
            if (paramTexture.needLoad) {
                nativePlayer.loadResource(nativeId, paramTexture.resPath, true, paramTexture.encrypt);
                paramTexture.needLoad = false;
            }
            nativePlayer.setFilterAlpha(nativeId, paramTexture.alpha);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyBeauty(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null || param.isEmpty()) return;
        BeautyParam beautyParam = (BeautyParam) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "GPUBeauty param  param: " + beautyParam.toString());
            nativePlayer.setBeauty(nativeId, beautyParam.type, beautyParam.level);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applySkinSmooth(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null || param.isEmpty()) return;
        ParamIndex paramIndex = (ParamIndex) param;
        if (isPreUpdate) {
            // Only the index is sent; there is no resource step.
            nativePlayer.setSkinSmooth(nativeId, paramIndex.index);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void clearPass(int nativeId, boolean isPreUpdate) {
        // Takes no param: the pre-update does nothing and the render branch only binds and
        // renders.
        if (isPreUpdate) return;
        nativePlayer.bindEffect(nativeId);
        nativePlayer.render();
    }

    private void clearPassOther(int nativeId, boolean isPrepare) {
        // Behaves like clearPass under its own toolId.
        if (isPrepare) return;
        nativePlayer.bindEffect(nativeId);
        nativePlayer.render();
    }

    private void applyTexture(int nativeId, EffectParam param, boolean isPrepare) {
        if (param == null || param.isEmpty()) return;
        BitmapParam bitmapParam = (BitmapParam) param;
        // Here the pre-update only sets alpha, and the texture upload happens in the render branch
        // just before binding.
        if (isPrepare) {
            nativePlayer.setTextureAlpha(nativeId, bitmapParam.alpha);
        } else {
            if (bitmapParam.needLoad) {
                // needLoad is cleared before the upload, so even a missing bitmap is handled once:
                // for a null or recycled bitmap the effect gets texture 0 with size 0 by 0.
                bitmapParam.needLoad = false;

                Bitmap bitmap = bitmapParam.bitmap;
                if (bitmap == null || bitmap.isRecycled()) {
                    nativePlayer.setTexture(nativeId, 0, 0, 0, true);
                } else {
                    // A stored textureId is reused only while GlTextureUtils.isTexture accepts it;
                    // otherwise, including when it is still the empty id, a new texture is created
                    // and stored back on the param for later uploads.
                    if (bitmapParam.textureId == GlTextureUtils.emptyTextureId
                            || !GlTextureUtils.isTexture(bitmapParam.textureId)) { //invalid texture
                        bitmapParam.textureId = GlTextureUtils.loadBitmapTexture(bitmap);
                    } else { //valid texture, update it
                        GlTextureUtils.uploadBitmap(bitmap, bitmapParam.textureId);
                    }
                    nativePlayer.setTexture(nativeId, bitmapParam.textureId, bitmap.getWidth(), bitmap.getHeight(), true);
                }
            }
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyBackground(int nativeId, EffectParam param, boolean isPrepare) {
        if (param == null || param.isEmpty()) return;
        BackgroundParam backgroundParam = (BackgroundParam) param;
        if (isPrepare) {
            // The fixed background resource loads only for type 5, and needLoad is cleared only in
            // that case, so for other types it stays set.
            if (backgroundParam.needLoad && 5 == backgroundParam.type) {
                LogUtils.log(TAG, "load glass res background/tex16.png");
                nativePlayer.loadResource(nativeId, "background/tex16.png", true, false);
                backgroundParam.needLoad = false;
            }
            LogUtils.log(TAG, "doBackground paramparam: " + backgroundParam.toString());
            // Type and strength are sent on every pre-update, whether or not a resource was
            // loaded.
            nativePlayer.setBackground(nativeId, backgroundParam.type, backgroundParam.strength);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyBrightness(int nativeId, EffectParam param, boolean isPrepare) {
        if (param == null || param.isEmpty()) return;
        BrightnessParam brightnessParam = (BrightnessParam) param;
        if (isPrepare) {
            LogUtils.log(TAG, "doBrightNess param  param: " + brightnessParam.toString());
            nativePlayer.setBrightness(nativeId, brightnessParam.value);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyColorAdjust(int nativeId, EffectParam param, boolean isPrepare) {
        if (param == null || param.isEmpty()) return;
        ColorAdjustParam colorAdjustParam = (ColorAdjustParam) param;
        if (isPrepare) {
            if (colorAdjustParam.needLoad) {
                // Types 2 and 8 each load one fixed resource, type 8 with the encrypt flag on;
                // needLoad is cleared for every type, so a later change of type loads nothing
                // unless needLoad is set again.
                if (2 == colorAdjustParam.type) {
                    LogUtils.log(TAG, "load vignette res adjusts/vignette/vignette.webp");
                    nativePlayer.loadResource(nativeId, "adjusts/vignette/vignette.webp", true, false);
                }
                if (8 == colorAdjustParam.type) {
                    LogUtils.log(TAG, "load texture res adjusts/texture/noise.jpg");
                    nativePlayer.loadResource(nativeId, "adjusts/texture/noise.jpg", true, true);
                }
                colorAdjustParam.needLoad = false;
            }
            LogUtils.log(TAG, "doColorAdjust param  param: " + colorAdjustParam.toString());
            nativePlayer.setColorAdjust(nativeId, colorAdjustParam.type, colorAdjustParam.getValue());
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyAlphaMix(int nativeId, EffectParam param, boolean isPrepare) {
        if (param == null || param.isEmpty()) return;
        AlphaMixParam alphaMixParam = (AlphaMixParam) param;
        if (isPrepare) {
            // Both branches consume the same needLoad. When resPath is non-empty the pre-update
            // loads it and clears the flag, so a following render branch skips the bitmap upload;
            // the bitmap path runs only while needLoad is still set.
            if (!TextUtils.isEmpty(alphaMixParam.resPath) && alphaMixParam.needLoad) {
                LogUtils.log(TAG, "doAlphaMix param  param: " + alphaMixParam.toString());
                nativePlayer.loadResource(nativeId, alphaMixParam.resPath, true, alphaMixParam.encrypt);
                alphaMixParam.needLoad = false;
            }
        } else {
            if (alphaMixParam.bitmap != null && alphaMixParam.needLoad) {
                LogUtils.log(TAG, "doAlphaMix param  param: " + alphaMixParam.toString());
                // In the render branch a non-null bitmap with needLoad set becomes a new texture,
                // which is handed to the player along with the bitmap's width and height before
                // needLoad is cleared.
                int textureId = GlTextureUtils.loadBitmapTextureAndRecycle(alphaMixParam.bitmap, false);
                LogUtils.log(TAG, "doAlphaMix current thread: " + Thread.currentThread() + " texId: " + textureId);
                nativePlayer.setTexture(nativeId, textureId, alphaMixParam.bitmap.getWidth(),
                        alphaMixParam.bitmap.getHeight(), true);
                alphaMixParam.needLoad = false;
            }
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    private void applyAmbient(int nativeId, EffectParam param, boolean isPreUpdate) {
        if (param == null) return;
        AmbientParam ambientParam = (AmbientParam) param;
        if (isPreUpdate) {
            LogUtils.log(TAG, "ambient param res : " + ambientParam.resPath + " encrypt: " + ambientParam.encrypt);
            LogUtils.log(TAG, "ambient param rotate: " + ambientParam.rotate + " scale: " + ambientParam.scale + " transX: " + ambientParam.transX + " transY: " + ambientParam.transY);

            // The resource at resPath is loaded once per needLoad; rotate, scale and the two
            // translations go out on every pre-update.
            if (ambientParam.needLoad) {
                nativePlayer.loadResource(nativeId, ambientParam.resPath, true, ambientParam.encrypt);
                ambientParam.needLoad = false;
            }

            nativePlayer.setAmbient(nativeId, ambientParam.rotate, ambientParam.scale,
                    ambientParam.transX, ambientParam.transY);
        } else {
            nativePlayer.bindEffect(nativeId);
            nativePlayer.render();
        }
    }

    // applies the makeup item and then each chained item after it
    private void applyMakeupLayer(int nativeId, ParamMakeup.MakeupItem item, boolean needLoad, boolean encrypt) {
        // Recursion stops at a null item; each item in the chain gets its own bindEffect and
        // setMakeupLayer, with its rect sent as left, top, width and height.
        if (item == null) return;
        nativePlayer.bindEffect(nativeId);
        nativePlayer.setMakeupLayer(nativeId, item.type, item.intensity, item.path, needLoad, encrypt,
                item.rect.left, item.rect.top, item.rect.width(), item.rect.height());
        // Items are applied head first, so a chain of three makes three setMakeupLayer calls in
        // list order.
        if (item.next != null) {
            applyMakeupLayer(nativeId, item.next, needLoad, encrypt);
        }
    }
}
