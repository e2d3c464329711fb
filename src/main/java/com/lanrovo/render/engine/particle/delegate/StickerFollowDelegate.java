/*
 * Renders particle engines that follow per-face points passed to draw, instead of positions
 * computed from landmarks. setLandMarks stores the landmarks and creates engines for each newly
 * seen face index, one per sticker particle bean. draw then feeds face i's point to all of that
 * face's engines. Cached drawing, pausing and release use the same per-face loops, and drawOnPause
 * and release free the engines and clear the store.
 */
package com.lanrovo.render.engine.particle.delegate;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import b.a.j;

import com.lanrovo.render.engine.particle.ParticleNativeHandle;
import com.lanrovo.render.engine.particle.StickerParticleBeanWrapper;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.util.ParticleEngineManager;

import java.util.ArrayList;
import java.util.List;

class StickerFollowDelegate extends AbsEngineDelegate {

    private static final String TAG = "StickerFollowDelegate";

    //人脸数量
    private int mFaceCount = 0;

    /**
     * int人脸索引
     * List<ParticleNativeHandle> 贴纸粒子
     */
    private j<List<ParticleNativeHandle>> mFaceNativeHandles = new j<>();

    public StickerFollowDelegate(int index) {
        super(index);
    }

    @Override
    protected void createNativeHandles() {

        // Empty landmarks set mFaceCount to zero, which makes draw return early.
        if (mLandMarks == null || mLandMarks.length == 0) {
            mFaceCount = 0;
            return;
        }
        if (mParticleBeanList == null || mParticleBeanList.size() == 0) {
            return;
        }

        mFaceCount = mLandMarks.length;

        LogUtils.debug(TAG, "faceSize " + mFaceCount + " mFaceNativeHandles.size()  " + mFaceNativeHandles.a());

        // Lists only grow here. When fewer faces are seen, the extra lists stay and draw caps its
        // loop instead.
        if (mFaceNativeHandles.a() >= mFaceCount) {
            return;
        }

        for (int i = mFaceNativeHandles.a(); i < mFaceCount; i++) {
            //第i个人脸
            List<ParticleNativeHandle> nativeHandleList = new ArrayList<>();

            for (StickerParticleBeanWrapper wrapper : mParticleBeanList) {
                long nativeHandle = BZParticleUtil.initParticleEngine(
                        wrapper.getParticleBean(), true);
                // Beans whose engine returns a zero handle are left out, so a face may get fewer
                // engines than there are beans.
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
     * 粒子数目跟着脸走
     */
    @Override
    public void draw(float[][] points) {

        if (points != null) {
            LogUtils.debug(TAG, "坐标个数 " + points.length);
        } else {
            LogUtils.debug(TAG, "坐标 null ");
        }

        // Points are required as well as landmarks, since only the points give the draw position.
        if (mLandMarks == null || mLandMarks.length == 0 || mFaceCount == 0
                || points == null || points.length == 0) {
            return;
        }

        if (mFaceNativeHandles == null || mFaceNativeHandles.a() <= 0) {
            return;
        }
        LogUtils.debug(TAG, "validNativeHandles size " + mFaceNativeHandles.a());
        int mFace = Math.min(mFaceNativeHandles.a(), mFaceCount);
        // The loop runs over the smallest of built lists, faces seen and points given. For
        // example, a() of 3, 2 faces and 1 point draws only face 0.
        mFace = Math.min(mFace, points.length);

        for (int i = 0; i < mFace; i++) {
            List<ParticleNativeHandle> nativeHandleList = mFaceNativeHandles.e(i);

            float[] playerPoint = points[i];

            // A point needs at least an x and a y value, and a 0 in either coordinate skips all of
            // that face's engines for this frame.
            if (playerPoint != null && playerPoint.length > 1 &&
                    (playerPoint[0] != 0 && playerPoint[1] != 0)) {

                for (int j = 0; j < nativeHandleList.size(); j++) {
                    ParticleNativeHandle particleNativeHandle = nativeHandleList.get(j);
                    particleNativeHandle.manager.
                            particlesOnSurfaceChanged(0, 0, mImgWidth, mImgHeight);


                    LogUtils.debug(TAG, "第几个脸 " + i + " point x " + playerPoint[0] + " point y " + playerPoint[1]);
                    // Each engine gets the image-sized viewport, receives the point as a touch
                    // position, then draws a frame at time 0.
                    particleNativeHandle.manager.particlesTouchEvent(playerPoint[0], playerPoint[1]);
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
        // Nothing is drawn until an image size has been set.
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
        // This loop runs up to a() rather than the face count, so engines of faces no longer seen
        // are released too.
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
        // Only pauses the engines; the store keeps them for later frames.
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
        // Frees each engine without a final frame, then clears the store as drawOnPause does.
        if (mFaceNativeHandles == null || mFaceNativeHandles.a() <= 0) {
            return;
        }
        for (int i = 0; i < mFaceNativeHandles.a(); i++) {
            List<ParticleNativeHandle> particleNativeHandleList = mFaceNativeHandles.e(i);
            for (ParticleNativeHandle particleNativeHandle : particleNativeHandleList) {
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
        // Creating engines here gives each newly seen face its list before the next draw.
        createNativeHandles();
    }
}
