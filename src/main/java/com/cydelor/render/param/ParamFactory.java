/*
 * Maps an integer effect type code to a new, default-initialised parameter object for that effect.
 * Each call allocates a fresh instance, so callers own what they get. Some codes share one class.
 * Codes with no class, and any unknown code, yield null, which callers must check.
 */
package com.cydelor.render.param;

public class ParamFactory {

    /**
     * Returns a new EffectParam subclass for the code, or null. For example, 125 falls through
     * with 124 and 126 to a TransBlurParam, and 133 joins 117 for a DeformParam.
     */
    public static EffectParam createParam(int type) {
        switch (type) {
            //color
            case 113:
                return new ParamColor();
            //text
            case 114:
                return new ParamText();
            //texture
            case 107:
                return new ParamTexture();
            //heightMuscle
            case 104:
                return new ParamMuscle();
            //heightTall
            case 105:
                return new TallerParam();
            //matting
            case 98:
                // The matting and stylize codes produce no parameter object, the same result as an
                // unknown code.
                return null;
            //stylize
            case 106:
                return null;
            // 点集
            case 108:
                return new PointsParam();
            // 二维数值
            case 109:
                return new PairValueParam();
            // 混合
            case 111:
                return new BlendParam();
            // skinColor
            case 112:
                return new SkinColorParam();
            //makeup
            case 128:
                return new ParamMakeup();
            //beauty
            case 116:
                return new BeautyParam();
            // facial shape
            case 118:
                return new FacialShapeParam();
            //transform
            case 138:
                return new ParamWarp();
            //stkAnim
            case 119:
                return new StickerAnimParam();
            // 光束
            case 120:
                return new AmbientParam();
            // 缩放 旋转 位移
            case 124:
            case 125:
            case 126:
                return new TransBlurParam();
            // 平衡
            case 132:
                return new BrightnessParam();
            //colorAdjust
            case 134:
                return new ColorAdjustParam();
            // 两个bitmap混合
            case 135:
                return new AlphaMixParam();
            // 叠加图像
            case 136:
                return new BitmapParam();
            // scene group
            case 142:
                return new ParamGroupScene();
            // index
            case 139:
                return new ParamIndex();
            // deform
            case 117:
            case 133:
                return new DeformParam();
            // background
            case 137:
                return new BackgroundParam();

            // faceLift
            case 143:
                return new FaceLiftParam();

            // Any code not listed, such as 0 or 200, also yields null rather than throwing.
            default:
                return null;
        }
    }
}
