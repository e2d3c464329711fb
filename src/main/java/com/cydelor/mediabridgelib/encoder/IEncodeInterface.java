package com.cydelor.mediabridgelib.encoder;

import android.content.Context;

import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.Texture;

/** A video encoder the render surface feeds its frames to while recording. */
public interface IEncodeInterface {
    void init();

    void release();

    void stopRecord();

    void resetRecord();

    boolean attachEdgeTime();

    /**
     * Hands over a texture to encode, with its size in pixels and the frame rate.
     */
    void updateTexture(Context context, Texture texture, int width, int height, int fps);

    void setOnRecorderErrorListener(OnRecorderErrorListener listener);

    void setVideoRecorderCallBack(VideoRecorderCallBack callBack);

    void setWaterMark(Watermark watermark);
}
