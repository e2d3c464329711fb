/*
 * Draws particle effects anchored to detected faces. Each setLandMarks call stores per-face
 * landmark arrays and creates particle engines for face indexes not yet covered, one engine per
 * sticker particle bean. draw places every engine of a face at a point computed from that face's
 * anchor landmarks plus a scaled offset, then renders a frame. onPause only pauses the engines,
 * while drawOnPause and release free them and clear the per-face store.
 */
package com.lanrovo.render.engine.particle.delegate;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import b.a.j;

import com.lanrovo.render.engine.particle.ParticleNativeHandle;
import com.lanrovo.render.engine.particle.ParticleUtil;
import com.lanrovo.render.engine.particle.StickerParticleBeanWrapper;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.util.ParticleEngineManager;

import java.util.ArrayList;
import java.util.List;

class FaceParticleDelegate extends AbsEngineDelegate {

    private static final String TAG = "FaceParticleDelegate";

    //人脸数量
    private int mFaceCount = 0;

    /**
     * int人脸索引
     * List<ParticleNativeHandle> 贴纸粒子
     */
    private j<List<ParticleNativeHandle>> mFaceNativeHandles = new j<>();

    public FaceParticleDelegate(int index) {
        super(index);
    }

    @Override
    protected void createNativeHandles() {

        // No landmarks means no faces: zeroing mFaceCount makes draw return early, while engines
        // already built are kept.
        if (mLandMarks == null || mLandMarks.length == 0) {
            mFaceCount = 0;
            return;
        }
        if (mParticleBeanList == null || mParticleBeanList.size() == 0) {
            return;
        }

        LogUtils.debug(TAG, "createNativeHandles");

        mFaceCount = mLandMarks.length;

        LogUtils.debug(TAG, "faceSize " + mFaceCount + " mFaceNativeHandles.size()  " + mFaceNativeHandles.a());

        // This method only adds engines. When fewer faces are detected the existing lists stay,
        // and the draw loops take the smaller of a() and mFaceCount.
        if (mFaceNativeHandles.a() >= mFaceCount) {
            return;
        }

        // Builds lists only for new face indexes. For example, if a() gives 1 and 3 faces are
        // detected, indexes 1 and 2 are filled.
        for (int i = mFaceNativeHandles.a(); i < mFaceCount; i++) {
            //第i个人脸
            List<ParticleNativeHandle> nativeHandleList = new ArrayList<>();

            for (StickerParticleBeanWrapper wrapper : mParticleBeanList) {
                long nativeHandle = BZParticleUtil.initParticleEngine(
                        wrapper.getParticleBean(), true);
                // A zero handle means the engine did not initialise; that bean is skipped, so a
                // face's list can hold fewer entries than mParticleBeanList.
                if (nativeHandle != 0) {
                    BZParticleUtil.particlesOnSurfaceCreated(nativeHandle);
                    LogUtils.debug(TAG, "nativeHandle " + nativeHandle);

                    ParticleNativeHandle particleNativeHandle = new ParticleNativeHandle();
                    particleNativeHandle.manager = new ParticleEngineManager();
                    particleNativeHandle.manager.addParticleFragment(nativeHandle);
                    particleNativeHandle.nativeHandle = nativeHandle;
                    particleNativeHandle.wrapper = wrapper;

                    nativeHandleList.add(particleNativeHandle);
                }
            }
            mFaceNativeHandles.c(i, nativeHandleList);
        }
    }

    /**
     * 渲染粒子
     */
    @Override
    public void draw(float[][] points) {



        if (mLandMarks == null || mLandMarks.length == 0 || mFaceCount == 0) {
            return;
        }

        LogUtils.debug(TAG, "drawParticles");

        if (mFaceNativeHandles == null || mFaceNativeHandles.a() <= 0) {
            return;
        }
        LogUtils.debug(TAG, "validNativeHandles size " + mFaceNativeHandles.a());
        // Bounding by the smaller count means lists left from an earlier, larger face count are
        // not drawn, and no face is read without a list.
        int mFace = Math.min(mFaceNativeHandles.a(), mFaceCount);

        for (int i = 0; i < mFace; i++) {
            List<ParticleNativeHandle> nativeHandleList = mFaceNativeHandles.e(i);
            for (int j = 0; j < nativeHandleList.size(); j++) {
                ParticleNativeHandle particleNativeHandle = nativeHandleList.get(j);
                // The engine viewport is reset to the image size before each frame.
                particleNativeHandle.manager.
                        particlesOnSurfaceChanged(0, 0, mImgWidth, mImgHeight);
                PointF point = getRealParticleXY(mLandMarks[i], particleNativeHandle.wrapper);

                // A null point, from a wrapper without anchors, skips this engine for the frame.
                if (point != null) {
                    LogUtils.debug(TAG, "point " + point.toString());
                    particleNativeHandle.manager.particlesTouchEvent(point.x, point.y);
                    particleNativeHandle.manager.particlesOnDrawFrame(0L);
                }
            }
        }
    }


    /**
     * 渲染粒子
     */
    @Override
    public void drawCache() {
        // Without a known image size there is no viewport to set, so nothing is drawn.
        if (mImgWidth == 0 || mImgHeight == 0) {
            return;
        }
        LogUtils.debug(TAG, "drawCache");
        LogUtils.debug(TAG, "drawCache mFaceNativeHandles.size()  " + mFaceNativeHandles.a());

        if (mFaceNativeHandles == null || mFaceNativeHandles.a() <= 0) {
            return;
        }
        int mFace = Math.min(mFaceNativeHandles.a(), mFaceCount);

        for (int i = 0; i < mFace; i++) {
            //第i个人脸
            List<ParticleNativeHandle> particleNativeHandleList = mFaceNativeHandles.e(i);

            for (ParticleNativeHandle particleNativeHandle : particleNativeHandleList) {
                // Each engine draws with time -1, gets the image-sized viewport, then seeks to
                // time 0 using mScale.
                particleNativeHandle.manager.particlesOnDrawFrame(-1);
                particleNativeHandle.manager.
                        particlesOnSurfaceChanged(0, 0, mImgWidth, mImgHeight);
                LogUtils.debug(TAG, "drawCache nativeHandle  " + particleNativeHandle.nativeHandle);
                particleNativeHandle.manager.particlesSeek(0L, false, mScale);
            }
        }
    }


    /**
     * 暂停时渲染粒子，之后清空mFaceNativeHandles
     */
    @Override
    public void drawOnPause() {
        if (mImgWidth == 0 || mImgHeight == 0) {
            return;
        }
        LogUtils.debug(TAG, "drawOnPause");
        if (mFaceNativeHandles == null || mFaceNativeHandles.a() <= 0) {
            return;
        }
        // Unlike draw, this loop runs up to a() rather than the face count, so engines of faces no
        // longer seen are released too.
        for (int i = 0; i < mFaceNativeHandles.a(); i++) {
            List<ParticleNativeHandle> particleNativeHandleList = mFaceNativeHandles.e(i);
            for (ParticleNativeHandle particleNativeHandle : particleNativeHandleList) {
                LogUtils.debug(TAG, "drawOnPause nativeHandle  " + particleNativeHandle.nativeHandle);
                particleNativeHandle.manager.particlesOnDrawFrame(-1);
                particleNativeHandle.manager.releaseParticleFragment();
            }
        }
        mFaceNativeHandles.clear();
    }

    @Override
    public void onPause() {
        // Pausing keeps the engines and the per-face store intact, unlike drawOnPause and release.
        if (mFaceNativeHandles == null || mFaceNativeHandles.a() <= 0) {
            return;
        }
        for (int i = 0; i < mFaceNativeHandles.a(); i++) {
            List<ParticleNativeHandle> particleNativeHandleList = mFaceNativeHandles.e(i);
            for (ParticleNativeHandle particleNativeHandle : particleNativeHandleList) {
                particleNativeHandle.manager.particlesOnPause();
            }
        }
    }

    @Override
    public void release() {
        if (mFaceNativeHandles == null || mFaceNativeHandles.a() <= 0) {
            return;
        }
        for (int i = 0; i < mFaceNativeHandles.a(); i++) {
            List<ParticleNativeHandle> particleNativeHandleList = mFaceNativeHandles.e(i);
            for (ParticleNativeHandle particleNativeHandle : particleNativeHandleList) {
                // Frees each engine without drawing a final frame, then clears the store.
                particleNativeHandle.manager.releaseParticleFragment();
            }
        }
        mFaceNativeHandles.clear();
    }

    @Override
    public void onTouchEvent(GLSurfaceView glsurfaceView, MotionEvent event) {

    }

    @Override
    public void setLandMarks(float[][] landMarks, int imgWidth, int imgHeight, boolean isMirror) {
        super.setLandMarks(landMarks, imgWidth, imgHeight, isMirror);
        // Engines are created right after the new landmarks are stored, so createNativeHandles
        // sees the current face count.
        createNativeHandles();
    }


    /**
     * 获取相对预览图的实际坐标
     */
    private PointF getRealParticleXY(float[] landMarks, StickerParticleBeanWrapper wrapper) {

        // Landmarks are stored as interleaved x,y pairs, so anchor n reads indexes 2n and 2n+1.
        // When mirrored, the anchor is first mapped through ParticleUtil.getFlipedKeyPoint.
        int[] mAnchorPoints = wrapper.anchors;

        if (mAnchorPoints == null || mAnchorPoints.length == 0) {
            return null;
        }

        float[] mScalePoints = wrapper.offset;

        //当前保存了所有anchor
        List<PointF> anchors = new ArrayList<>();

        for (int index = 0; index < mAnchorPoints.length; index++) {
            int anchor = mAnchorPoints[index];
            LogUtils.debug(TAG, "anchor " + anchor);

            PointF point = new PointF();

            if (mIsMirror) {
                point.x =
                        landMarks[ParticleUtil.getFlipedKeyPoint(anchor)*2];
                point.y =
                        landMarks[ParticleUtil.getFlipedKeyPoint(anchor)*2 + 1];
            } else {
                point.x = landMarks[anchor*2];
                point.y = landMarks[anchor*2 + 1];
            }

            LogUtils.debug(TAG, "point  x " + point.x + " y " + point.y);
            anchors.add(point);
        }

        // The result is the centre of the anchors' bounding box, moved by the offset times half
        // the box's width and height. For example, anchors (100,200) and (140,260) give centre
        // (120,230) and half sizes 20 and 30, so an unmirrored offset of (0.5,-1) gives (130,200).
        RectF rect = createRectFFromPoints(anchors);
        PointF result = new PointF(rect.centerX(), rect.centerY());

        float wScale = (rect.right - rect.left) * 0.5f;
        float hScale = (rect.bottom - rect.top) * 0.5f;
        // Mirroring negates only the horizontal offset; the vertical offset is unchanged.
        int fliped = mIsMirror ? -1 : 1;
        result.offset(wScale * mScalePoints[0] * fliped, hScale * mScalePoints[1]);

        LogUtils.debug(TAG, "result  x " + result.x + " y " + result.y);

        // The x coordinate is reflected across the image width only when mirrored and
        // DetectUtils.checkIsUls() is false; for example, x 130 in a 720-wide image becomes 590.
        if (mIsMirror && !DetectUtils.checkIsUls()) {
            result.x = mImgWidth - result.x;
        }

        LogUtils.debug(TAG, "after result  x " + result.x + " y " + result.y);

        return result;
    }

    private RectF createRectFFromPoints(List<PointF> anchors) {
        // Seeds the box with the first point, so the list must not be empty; getRealParticleXY
        // returns before calling this when there are no anchors.
        float left = anchors.get(0).x;
        float top = anchors.get(0).y;
        float right = left;
        float bottom = top;

        for (PointF p : anchors) {
            right = right < p.x ? p.x : right;
            bottom = bottom < p.y ? p.y : bottom;

            left = left > p.x ? p.x : left;
            top = top > p.y ? p.y : top;
        }
        return new RectF(left, top, right, bottom);
    }
}
