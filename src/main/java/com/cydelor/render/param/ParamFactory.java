package com.cydelor.render.param;

public class ParamFactory {

    /**
     * Maps a numeric effect type to a new, default-filled parameter object. Unknown types return
     * null, and so do matting (98) and stylize (106), so callers must null-check the result.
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
                return null;
            //stylize
            case 106:
                return null;
            //beauty
            case 108:
                return new BeautyParam();
            //colorAdjust
            case 109:
                return new ColorAdjustParam();
            // 平衡
            case 111:
                return new BrightnessParam();
            // 光束
            case 112:
                return new AmbientParam();
            //makeup
            case 128:
                return new ParamMakeup();
            //stkAnim
            case 116:
                return new StickerAnimParam();
            // skinColor
            case 118:
                return new SkinColorParam();
            //transform
            case 138:
                return new ParamWarp();
            // 点集
            case 119:
                return new PointsParam();
            // 二维数值
            case 120:
                return new PairValueParam();
            // 缩放 旋转 位移
            case 124:
            // Types 124, 125 and 126 all share one parameter class, as do 117 and 133 for deform.
            case 125:
            case 126:
                return new TransBlurParam();
            // 混合
            case 132:
                return new BlendParam();
            // 两个bitmap混合
            case 134:
                return new AlphaMixParam();
            // 叠加图像
            case 135:
                return new BitmapParam();
            // background
            case 136:
                return new BackgroundParam();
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
            // faceLift
            case 137:
                return new FaceLiftParam();

            // facial shape
            case 143:
                return new FacialShapeParam();

            default:
                return null;
        }
    }
}
