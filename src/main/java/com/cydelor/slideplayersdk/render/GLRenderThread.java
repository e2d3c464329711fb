/*
 * Runs a dedicated HandlerThread that owns an EGL context and handles rendering messages in
 * arrival order. Each Message's what selects the action and its obj is a GLEvent: 1 creates the
 * context, 2 and 3 bind a surface from the event payload, 4 releases a SurfaceTexture, 6 tears the
 * context down, and any other code is forwarded to the GLRenderListener only while the context is
 * valid. The render thread writes state and surfaceId while other threads read them through
 * isReady and getSurfaceId, hence volatile. The constructor starts the thread before building the
 * handler; destroy quits the looper and joins the thread.
 */
package com.cydelor.slideplayersdk.render;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.opengllib.egl.EglContext;

/**
 * 渲染线程
 */
public final class GLRenderThread {

    /**
     * 渲染消息队列线程
     */
    private HandlerThread renderThread;

    /**
     * 更新显示的OpenGL环境
     */
    private EglContext glContext;

    // 0: default, 1: GL context created
    private volatile int state = 0;
    /**
     * -1 means no surface is bound; it takes the event's eventId when a surface binds and returns
     * to -1 on context destroy or texture release.
     */
    private volatile int surfaceId = -1;

    /**
     * 渲染回调
     */
    private GLRenderListener listener;

    private Handler messageHandler;

    /**
     * Construction function
     */
    public GLRenderThread() {
        // Order matters: initHandler needs the looper of the already started thread, and
        // HandlerThread.getLooper waits until that looper exists.
        startThread();
        initHandler();
    }

    /**
     * Initialize event processing functions
     */
    private void initHandler() {
        messageHandler = new Handler(renderThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (null == msg) {
                    return;
                }

                int msgType = msg.what;
                // Cast assumes obj is a GLEvent or null; the event goes to the listener unchanged
                // and this class never recycles it.
                GLEvent event = (GLEvent) msg.obj;
                if (msgType == 1) {
                    LogUtils.info("GLHandlerThread", "GL_CONTEXT_CREATE");
                    createGlContext();
                    // requestContextCreate also sets state to 1 before posting, so isReady can
                    // report true while this message is still queued.
                    state = 1;
                } else if (msgType == 6) {
                    LogUtils.info("GLHandlerThread", "GL_CONTEXT_DESTROY");
                    // The listener runs before the context is released, so its code still sees a
                    // live context.
                    notifyListener(event);
                    destroyGlContext();
                    state = 0;
                    surfaceId = -1;
                } else if (msgType == 2) {
                    LogUtils.info("GLHandlerThread", "GL_SURFACE_CREATE");
                    // This logic is used to switch Surface
                    makeCurrent();
                    swapBuffers();
                    if (event != null && event.payload != null) {
                        // arg2 and arg3 are the width and height passed to bindSurface; without a
                        // payload nothing is bound, surfaceId is kept, and the listener is still
                        // notified.
                        bindSurface(event.arg2, event.arg3, event.payload);
                        makeCurrent();
                        surfaceId = event.eventId;
                    }
                    notifyListener(event);
                } else if (msgType == 3) {
                    LogUtils.info("GLHandlerThread", "GL_SURFACE_CHANGED");
                    // This logic is used to switch Surface
                    makeCurrent();
                    // Same handling as message 2.
                    swapBuffers();
                    if (event != null && event.payload != null) {
                        bindSurface(event.arg2, event.arg3, event.payload);
                        makeCurrent();
                        surfaceId = event.eventId;
                    }
                    notifyListener(event);
                } else if (msgType == 4) {
                    LogUtils.info("GLHandlerThread", "GL_SURFACE_DESTROY");
                    makeCurrent();
                    // The listener hears of the destroy before the texture is released, so it can
                    // still use the surface.
                    notifyListener(event);
                    // Release the SurfaceTexture once the context can be made current
                    if (event != null && (event.payload instanceof SurfaceTexture)) {
                        // If the context cannot be made current, the texture stays unreleased and
                        // surfaceId keeps its value.
                        if (makeCurrent()) {
                            swapBuffers();
                            SurfaceTexture texture = (SurfaceTexture) event.payload;
                            texture.release();
                            surfaceId = -1;
                        }
                    }
                } else {
                    // Other events are dropped without notice when no valid context exists, for
                    // example before message 1 is handled or after message 6.
                    if (isContextValid()) {
                        LogUtils.verbose("GLHandlerThread", "GL_EVENT:" + msg.what);
                        notifyListener(event);
                    }
                }
            }
        };
    }

    /**
     * Start the rendering thread
     */
    private void startThread() {
        // The hash code in the name tells the threads of separate instances apart.
        renderThread = new HandlerThread("GLHandlerThread-" + hashCode()) {
            @Override
            public void run() {
                super.run();
            }
        };
        // Thread.MAX_PRIORITY - 2 gives priority 8.
        renderThread.setPriority(Thread.MAX_PRIORITY - 2);
        renderThread.start();
    }

    /**
     * 创建渲染所需的Gl环境
     */
    private void createGlContext() {
        glContext = EglContext.create(2);
        glContext.initialize();
    }

    /**
     * Destroy the rendering Gl context
     */
    private void destroyGlContext() {
        if (glContext != null) {
            glContext.release();
            glContext = null;
        }
    }

    /**
     * Notify listeners
     */
    private void notifyListener(GLEvent event) {
        if (listener != null) {
            listener.onGlEvent(this, event);
        }
    }

    /**
     * Waits for the rendering thread to end
     */
    private void joinThread() {
        // Skipped when the thread has already ended, so shutdown can be called more than once.
        if (renderThread != null && renderThread.isAlive()) {
            try {
                LogUtils.debug("GLHandlerThread", "thread join");
                renderThread.join();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the exception is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Bind Surface to OpenGL
     */
    public boolean bindSurface(int w, int h, Object surface) {
        if (null != glContext) {
            return glContext.createSurface(w, h, surface);
        }
        return false;
    }

    /**
     * Swap surface
     */
    public void swapBuffers() {
        if (null != glContext) {
            glContext.swapBuffers();
        }
    }

    /**
     * Make the GL context current
     */
    public boolean makeCurrent() {
        // Returns false when there is no valid context, letting callers check before issuing GL
        // work.
        if (null != glContext && glContext.isValid()) {
            return glContext.makeCurrent();
        }
        return false;
    }

    /**
     * Release the current GL_CONTEXT
     */
    public void releaseCurrent() {
        if (null != glContext && glContext.isValid()) {
            glContext.releaseCurrent();
        }
    }

    /**
     * Get event processing objects
     */
    public Handler getHandler() {
        return messageHandler;
    }

    /**
     * 获取渲染Surface ID
     */
    public int getSurfaceId() {
        return surfaceId;
    }

    /**
     * @return Whether the rendering thread initialization has completed
     */
    public boolean isReady() {
        return state == 1;
    }

    /**
     * Is the GL environment in this rendering thread valid
     */
    public boolean isContextValid() {
        return glContext != null && glContext.isValid();
    }

    /**
     * Quit the looper and wait for the thread to end
     */
    public void shutdown() {
        quitLooper();
        joinThread();
    }

    /**
     * Create the GL environment
     */
    public final void requestContextCreate() {
        state = 1;
        GLEvent event = GLEvent.obtainWithType(1);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = event;
        sendMessage(msg);
    }

    public void quitLooper() {
        if (renderThread != null) {
            LogUtils.debug("GLHandlerThread", "loop message queue quitSafely");
            // quitSafely lets messages already due run before the looper stops, while quit drops
            // every pending message.
            if (Build.VERSION.SDK_INT > 19) {
                renderThread.quitSafely();
            } else {
                renderThread.quit();
            }
        }
    }

    /**
     * 分发消息事件
     */
    public void sendMessage(Message msg) {
        // Messages are handled on the render thread; once the looper has quit, Handler.sendMessage
        // returns false and the message is not delivered.
        messageHandler.sendMessage(msg);
    }

    public void setListener(GLRenderListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        if (messageHandler != null) {
            // Pending what=9 messages are removed so they do not run while quitSafely drains the
            // queue; other queued messages still run.
            messageHandler.removeMessages(9);
        }
        shutdown();
        // getHandler keeps returning the old handler after this, and messages sent to it are not
        // delivered.
        renderThread = null;
    }

    /**
     * 渲染事件监听接口
     */
    public interface GLRenderListener {
        /**
         * gl事件
         *
         * @param event 接收到事件
         */
        void onGlEvent(GLRenderThread thread, GLEvent event);
    }

}
