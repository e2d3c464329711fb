/*
 * Process-wide singleton that hands out pooled controllers and render-thread handlers, and handles
 * the GL events those threads report. Each thread the thread pool creates calls handleGlEvent.
 * That method dispatches on the event code to draw a controller, run a queued Runnable, clear a
 * new surface, forward pause and resume, or free GL resources. Controllers whose life ends are
 * queued to a separate release thread, where destroy runs outside the GL event handler. Events
 * whose surface id no longer matches their thread count as lost.
 */
package com.cydelor.slideplayersdk.controller;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.cydelor.codecsdk.base.thread.MessageThread;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.opengllib.texture.TextureParams;
import com.cydelor.slideplayersdk.render.GLEvent;
import com.cydelor.slideplayersdk.render.GLRenderThread;
import com.cydelor.slideplayersdk.view.SPRenderView;

import java.util.List;

public final class ControlManager {

    /**
     * Controllers by pool key; it also yields the cached controllers to destroy when a context
     * goes away.
     */
    private final ControllerPool pool;
    /**
     * Every render thread it creates reports its GL events to handleGlEvent.
     */
    private final ThreadPool threadPool;

    private Context context;

    private final MessageThread releaseThread;

    public static ControlManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ControlManager() {
        pool = new ControllerPool();
        threadPool = new ThreadPool();
        threadPool.setListener(new GLRenderThread.GLRenderListener() {
            @Override
            public void onGlEvent(final GLRenderThread thread, GLEvent event) {
                handleGlEvent(thread, event);
            }
        });

        releaseThread = new MessageThread("release-controller");
        releaseThread.setCallback(new MessageThread.Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                handleReleaseMessage(msg);
            }
        });
    }

    /**
     * Codes not handled below only reach the recycle at the end.
     */
    private void handleGlEvent(final GLRenderThread thread, GLEvent event) {
        if (event == null || thread == null) {
            return;
        }

        // Computed for every event: codes 9 and 10 return when it is false, code 5 skips releaseGl
        // but still queues destruction, code 4 skips its GL work, and other codes ignore it.
        boolean eventIntact = validateEvent(thread, event);
        int what = event.what;
        if (what == 9) {
            if (!eventIntact) {
                LogUtils.e("SPControlManager", "event is lost!, what: " + what);
                return;
            }
            SPController controller;
            Object obj = event.payload;
            if (obj instanceof SPController) {
                controller = (SPController) obj;
            } else {
                controller = null;
            }
            // isUsable holds only for state 0 or 1, so frozen (2) and destroyed (3) controllers
            // are not drawn.
            if (controller != null && controller.isUsable()) {
                // 宽高为0时不调整尺寸
                if (event.arg2 != 0 && event.arg3 != 0) {
                    LogUtils.d("SPControlManager", "GL_RENDER w: " + event.arg2 + ", h: " + event.arg3);
                    controller.resize(event.arg2, event.arg3);
                }

                // A signaled event is drawn even when the view is gone or has rendering disabled;
                // otherwise either case ends handling here.
                boolean forceRender = event.signaled;
                ViewHolder<SPRenderView> viewProxy = controller.getView();

                if (viewProxy == null || viewProxy.get() == null) {
                    // renderView已经被回收
                    LogUtils.w("SPControlManager", "GL_RENDER ViewProxy is null !!!, self: " + hashCode());
                    if (!forceRender) {
                        return;
                    }
                    LogUtils.w("SPControlManager", "GL_RENDER forceRender, self: " + hashCode());
                } else {
                    boolean viewEnable = viewProxy.get().isRenderEnabled();
                    if (!viewEnable) {
                        LogUtils.w("SPControlManager", "GL_RENDER disabled !!!, self: " + hashCode());
                        if (!forceRender) {
                            return;
                        }
                        LogUtils.w("SPControlManager", "GL_RENDER forceRender, self: " + hashCode());
                    }
                }

                // A null renderer, or a context that is invalid or cannot be made current, skips
                // both the clear and the draw.
                TextureParams renderer = null;
                if (controller != null && thread.isContextValid() && thread.makeCurrent()) {
                    renderer = controller.getRenderer();
                }
                if (renderer != null) {
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    // The context is checked again before drawing; when needsRender is false the
                    // buffer is left cleared to transparent black.
                    if (controller != null && thread.isContextValid() && thread.makeCurrent()) {
                        if (controller.needsRender()) {
                            controller.render();
                        }
                        thread.releaseCurrent();
                    }
                }
            }

        } else if (what == 10) {
            if (!eventIntact) {
                LogUtils.e("SPControlManager", "event is lost!, what: " + what);
                return;
            }
            // The runnable runs with the thread's context current, so it may make GL calls;
            // otherwise it is dropped without running.
            if (event.payload instanceof Runnable && thread.isContextValid() && thread.makeCurrent()) {
                Runnable runnable = (Runnable) event.payload;
                if (runnable != null) {
                    runnable.run();
                }
            }

        } else if (what == 2) {
            LogUtils.v("SPControlManager", "GL_SURFACE_CREATE, self: " + hashCode());
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        } else if (what == 7) {
            LogUtils.v("SPControlManager", "GL_ONRESUME, self: " + hashCode());
            Object obj = event.payload;
            if (obj instanceof SPController) {
                ((SPController) obj).onActiveResume();
            }

        } else if (what == 8) {
            LogUtils.v("SPControlManager", "GL_ONPAUSE, self: " + hashCode());
            Object obj = event.payload;
            if (obj instanceof SPController) {
                ((SPController) obj).onPause();
            }

        } else if (what == 5) {
            LogUtils.v("SPControlManager", "GL_RES_DESTROY, self: " + hashCode());
            Object obj = event.payload;
            // The controller is queued for destroy even when the event is lost or no context could
            // be made current.
            if (obj instanceof SPController) {
                SPController controller = (SPController) obj;
                // 销毁资源
                if (!eventIntact) {
                    LogUtils.e("SPControlManager", "event is lost!, what: " + what);
                } else if (thread.isContextValid() && thread.makeCurrent()) {
                    controller.releaseGl();
                }
                postRelease(controller);
            }

        } else if (what == 4) {
            LogUtils.v("SPControlManager", "GL_SURFACE_DESTROY, self: " + hashCode());
            Object obj = event.payload;
            if (obj instanceof SPController) {
                // Unlike code 5, the controller itself is not destroyed here.
                SPController controller = (SPController) obj;
                if (!eventIntact) {
                    LogUtils.e("SPControlManager", "event is lost!, what: " + what);
                } else if (thread.isContextValid() && thread.makeCurrent()) {
                    controller.releaseGl();
                    // 恢复
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                }
            }

        } else if (what == 6) {
            LogUtils.v("SPControlManager", "GL_CONTEXT_DESTROY, self: " + hashCode());
            Object obj = event.payload;
            if (obj instanceof SPController) {
                SPController controller = (SPController) obj;
                postRelease(controller);
            } else {
                // arg1 is read as a pool key: matching live cached controllers leave the cache,
                // and at API 19 and below they are only dropped, not destroyed.
                List<SPController> caches = pool.recycle(event.arg1);
                // 仅在 API 19 以上释放缓存的控制器
                if (Build.VERSION.SDK_INT > 19) {
                    for (SPController controller : caches) {
                        // Skips controllers whose destroy already set state 3; the listener is
                        // cleared before queueing.
                        if (controller != null && controller.state != 3) {
                            controller.configure(null);
                            postRelease(controller);
                        }
                    }
                }
            }
        }
        event.recycle();
    }

    /**
     * E.g. a thread surface id of 5 and an event id of 4 gives false, after a log entry.
     */
    private boolean validateEvent(final GLRenderThread thread, GLEvent event) {
        boolean intact = true;
        // 事件的 surface key 与当前线程不一致时丢弃该Event
        if (thread.getSurfaceId() != event.eventId) {
            LogUtils.e("SPControlManager", "validateSurfaceKey, gl event is lost!");
            intact = false;
        }
        return intact;
    }

    /**
     * Runs on the release thread; the base destroy sets state 3, then clears the listener and the
     * view.
     */
    private void handleReleaseMessage(Message msg) {
        if (msg == null) {
            return;
        }
        Object obj = msg.obj;
        if (obj instanceof SPController) {
            SPController controller = (SPController) obj;
            LogUtils.d("SPControlManager", "ISPController destroy, which: " + controller.hashCode());
            controller.destroy();
        }
    }

    /**
     * Returns at once; destroy happens later on the release thread.
     */
    private void postRelease(SPController controller) {
        Message msg = releaseThread.obtainMessage();
        msg.obj = controller;
        releaseThread.sendMessage(msg);
    }

    /**
     * Keeps the application context so the singleton does not hold a shorter-lived one such as an
     * Activity; new controllers are built with it, so this should run before obtain.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The next obtain for this key creates a fresh controller, since freeze removes the active
     * one.
     */
    public final void freeze(int key) {
        pool.freeze(key);
    }

    public Context getContext() {
        return context;
    }

    public final SPController obtain(int poolKey) {
        return pool.acquire(poolKey);
    }

    /**
     * Each call goes through ThreadPool.acquire, which may create or restart a render thread.
     */
    public final Handler getHandler() {
        GLRenderThread t = threadPool.acquire();
        if (t != null) {
            return t.getHandler();
        }
        return null;
    }

    /**
     * Holder idiom: class initialization builds the instance on the first getInstance call,
     * thread-safely.
     */
    private static class SingletonHolder {
        private static final ControlManager INSTANCE = new ControlManager();
    }
}
