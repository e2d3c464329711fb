/*
 * Previews a dynamic template as a stack of child views: a main Lottie animation at the bottom,
 * hidden background video players whose decoded frames are painted into the animation's image
 * assets, scripted text views driven by DynamicAnimatorManager, extra text Lottie views tagged 1,
 * a cover image and background music. setConfig is the entry point: it tears down the previous
 * children, recreates the main Lottie view, loads the composition (asynchronously unless cached),
 * then adds videos, texts and music. Play, pause, resume and reset walk every child and act on it
 * by type, guarded by the running and animationStarted flags. The main Lottie view's end and every
 * video's completion post handlePlaybackEnd, which loops or notifies the external listener only
 * once no video or Lottie child is still playing.
 */
package com.cydelor.storyart.dynamic;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.TextDelegate;
import com.airbnb.lottie.model.DocumentData;
import com.app.dynamictextlib.parser.MediaTextParser;
import com.app.dynamictextlib.animations.AnimatorStageType;
import com.app.dynamictextlib.animations.DynamicAnimatorManager;
import com.app.dynamictextlib.animations.DynamicLogoAnimatorManager;
import com.app.dynamictextlib.animations.model.MediaTextInfo;
import com.app.dynamictextlib.logo.ex.LogoTemplate;
import com.app.dynamictextlib.preview.StaticLayoutView;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.bzmedia.widget.BZSimpleVideoView;
import com.cydelor.common.utils.LogoUtils;
import com.cydelor.common.utils.ScreenUtils;
import com.cydelor.storyart.app.AppContext;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.resource.TextureConfig;
import com.cydelor.storyart.model.PreviewTextInfo;
import com.cydelor.storyart.editor.text.drawer.TextDrawer;
import com.cydelor.storyart.util.BitmapUtils;
import com.cydelor.storyart.util.DurationUtils;
import com.cydelor.storyart.util.FontUtils;
import com.cydelor.storyart.music.MusicPlayer;
import com.cydelor.storyart.staticmodel.ElementLayoutUtils;
import com.cydelor.storyart.staticmodel.StaticImageView;
import com.cydelor.storyart.staticmodel.TextConstants;
import com.cydelor.storyart.staticmodel.TextDisplayView;
import com.cydelor.storyart.staticmodel.TextDisplayViewPreview;
import com.cydelor.storyart.video.VideoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Listens to the main Lottie view's animator (registered in createLottieView) and to each
 * background video player's completion (registered in addVideoView); both routes meet in
 * handlePlaybackEnd.
 */
public class NewDynamicModelView extends FrameLayout implements Animator.AnimatorListener, IMediaPlayer.OnCompletionListener {

    /**
     * Set true by playAll and resumeAll and false by pauseAll and resetAll; compositions, text
     * views and videos that arrive later start playing on their own only while it is true.
     */
    private boolean running = false;
    //标识动画是否已经开始，调用了start方法
    private boolean animationStarted = false;

    /**
     * 配置表信息
     */
    private DynamicConfigInfo dynamicConfigInfo = null;

    /**
     * 预览区域的宽和高
     */
    private int viewWidth;
    /**
     * Computed once in the constructor from the mapped preview rectangle; addPreviewText uses this
     * and viewWidth as the target of its content matrix.
     */
    private int viewHeight;

    /**
     * 所有带视频背景的BZSimpleVideoView都会加进来
     */
    private Map<String, BZSimpleVideoView> videoViews = new HashMap<>();
    /**
     * 是否循环播放，当动态素材和视频都播放完才进行循环播放
     */
    private boolean loopPlay = false;

    /**
     * External listener. Start and cancel are forwarded with the real Animator; repeat and end
     * come from handlePlaybackEnd with a null Animator.
     */
    private Animator.AnimatorListener animatorListener;

    /**
     * Main composition view, tagged 0 and inserted at index 0 by createLottieView. applyConfig,
     * addTextElements, updateVideoBitmap and addVideoView use it without a null check, so
     * createLottieView must run first, as setConfig does.
     */
    private LottieAnimationView lottieView;

    /**
     * Longest of the main animation's duration and the total video duration; set in setConfig and
     * raised again once the composition has loaded.
     */
    private long maxDuration;

    //动态音乐
    protected MusicPlayer musicPlayer;

    //封面图
    private ImageView coverView;

    /**
     * Only stored and returned by this class.
     */
    private String fileName;

    /**
     * 是否可以播放
     */
    private boolean playable = true;

    /**
     * Passed on every composition load and image folder setting; setConfig overwrites it on each
     * call, even when it returns early.
     */
    private boolean useCache = false;

    /**
     * Starts as a DEFAULT_WIDTH by 1 rectangle and is mapped in place by the constructor;
     * addPreviewText later sizes its views from the mapped width and height.
     */
    private RectF previewRect = new RectF(0, 0, TextConstants.DEFAULT_WIDTH, 1);

    /**
     *
     *  动态文字preview 位置信息
     */
    private int mediaTextWidth = 0;

    /**
     * Size of the dynamic-text preview area, set through the setters and passed to
     * ElementLayoutUtils.applyLayout; a width of zero leaves font sizes unscaled. Both must be set
     * before setConfig to take effect.
     */
    private int mediaTextHeight = 0;

    /**
     * 是否为新预览界面
     */
    private boolean newPreview = false;

    public NewDynamicModelView(Context context) {
        this(context, null);
    }

    public NewDynamicModelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sizes the view to the screen at construction: the preview rectangle is fitted into the full
     * screen and its mapped size and offset become the layout params.
     */
    public NewDynamicModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view carries margin params, so the offsets below only take effect in a parent that
        // honours margin layout params.
        MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
        int    screenWidth  = ScreenUtils.getScreenWidth(context);
        int    screenHeight = ScreenUtils.getScreenHeight(context);
        Matrix matrix       = new Matrix();
        // CENTER fit scales uniformly by the smaller of the two ratios and centres the result. A
        // 720 by 1 rectangle fitted into a 1080 by 1920 screen scales by 1.5, giving 1080 wide,
        // 1.5 tall and a top of 959.25.
        matrix.setRectToRect(previewRect, new RectF(0, 0, screenWidth, screenHeight), Matrix.ScaleToFit.CENTER);
        matrix.mapRect(previewRect);
        // Adding 0.5 before the int cast rounds to nearest: the 1080 by 1.5 example gives 1080 by
        // 2, with top margin 959 after truncation.
        params.width = (int) (previewRect.width() + 0.5f);
        params.height = (int) (previewRect.height() + 0.5f);
        params.topMargin = (int) previewRect.top;
        params.leftMargin = (int) previewRect.left;
        // The rounded size is kept as the view's own size, because later content matrices need it
        // before any measure pass has run.
        this.viewWidth = params.width;
        this.viewHeight = params.height;
        setLayoutParams(params);
    }


    /**
     * 从asset或本地工程文件夹里获取lottie对象
     */
    private void loadComposition(final LottieAnimationView lottieAnimationView, final String path, final Runnable loadCallback) {
        // Returns silently when no config is set, so nothing loads before setConfig has assigned
        // dynamicConfigInfo.
        if (null == lottieAnimationView || null == path || null == dynamicConfigInfo) {
            BZLogUtil.w("bz_DynamicModelView", "loadComposition null == lottieAnimationView || null == lottieJsonPath");
            return;
        }
        // Compositions are cached in the config, keyed by path. On a hit the composition is set
        // and the callback runs synchronously; the progress is not reset and playback is not
        // started here.
        final LottieComposition compositionFromCache = dynamicConfigInfo.getCachedComposition(path);
        if (null != compositionFromCache) {
            setImageAssets(lottieAnimationView, path);
            lottieAnimationView.setComposition(compositionFromCache);

            if (null != loadCallback) {
                loadCallback.run();
            }

            return;
        }

        LottieTask<LottieComposition> task = null;
        // A path starting with "/" is read as an absolute file, any other path as an asset. A file
        // that cannot be opened is logged and leaves task null, so the method returns without
        // loading.
        if (path.startsWith("/")) {
            try {
                task = LottieCompositionFactory.fromJsonInputStream(new FileInputStream(path), null, useCache);
            } catch (Exception e) {
                BZLogUtil.e("bz_DynamicModelView", e);
            }
        } else {
            task = LottieCompositionFactory.fromAsset(getContext(), path, useCache);
        }
        if (null == task) {
            return;
        }
        // The image delegate and folder are set before the composition arrives, so images resolve
        // as soon as it is applied.
        setImageAssets(lottieAnimationView, path);

        // On load: cache the composition, apply it, rewind to 0, run the callback, then play if
        // running. The callback runs before playAnimation, so the text views it adds already exist
        // when onAnimationStart walks the children to start their animators.
        task.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                // A null composition is never cached, but it is still passed to setComposition
                // below.
                if (null != dynamicConfigInfo && null != composition && null != path) {
                    dynamicConfigInfo.putCachedComposition(path, composition);
                }
                lottieAnimationView.setComposition(composition);
                lottieAnimationView.setProgress(0);
                if (null != loadCallback) {
                    loadCallback.run();
                }

                if (isRunning()) {
                    lottieAnimationView.playAnimation();
                    animationStarted = true;
                }
            }
        });


    }

    /**
     * 释放所有动态文字，销毁dynamicManager
     */
    private void releaseTextViews() {
        // Children are collected first and removed after the loop, because removing inside the
        // index loop would shift later children and skip some.
        List<View> removedViewList = new ArrayList<>();
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            // Script-driven text views have their manager stopped, destroyed and released before
            // the view is removed.
            if (childAt instanceof TextDisplayView) {
                DynamicAnimatorManager dynamicAnimatorManager = ((TextDisplayView) childAt).getDynamicAnimatorManager();
                if (dynamicAnimatorManager != null) {
                    dynamicAnimatorManager.stopGlobalAnimators();
                    dynamicAnimatorManager.destroyDT();
                    dynamicAnimatorManager.release();
                }
                removedViewList.add(childAt);
            }
            // The refresh listener is cleared first so the manager no longer calls back into the
            // view being removed, and the view then drops its manager reference.
            if (childAt instanceof StaticLayoutView) {
                StaticLayoutView layoutView = (StaticLayoutView) childAt;
                DynamicAnimatorManager manager = layoutView.getDynamicManager();
                if (null != manager) {
                    manager.setRefreshListener(null);
                    manager.stopGlobalAnimators();
                    manager.destroyDT();
                    manager.release();
                }
                layoutView.setDynamicManager(null);
                removedViewList.add(childAt);
            }
        }
        for (View view : removedViewList) {
            removeView(view);
        }
    }

    /**
     * 释放播放背景视频的播放器
     */
    private void releaseVideoViews() {
        // Releases every video child and clears videoViews as well, so the map never refers to a
        // released player.
        List<View> removedViewList = new ArrayList<>();
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof BZSimpleVideoView) {
                BZSimpleVideoView videoView = (BZSimpleVideoView) childAt;
                videoView.release();
                removedViewList.add(childAt);
            }
        }
        for (View view : removedViewList) {
            removeView(view);
        }
        removedViewList.clear();

        videoViews.clear();

    }

    /**
     * 移除tag为1的文字lottie对象
     */
    private void removeLottieViews() {
        // Removes only the text Lottie views tagged 1; the main view carries tag 0 and is kept.
        List<View> removedViewList = new ArrayList<>();
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            // 这个tag是代码里设为1的，区分于目前的lottieView
            if (childAt instanceof LottieAnimationView) {
                LottieAnimationView lottieAnimationView = (LottieAnimationView) childAt;
                // Every LottieAnimationView this class adds carries an Integer tag (0 or 1), which
                // this unboxing relies on.
                if ((Integer) lottieAnimationView.getTag() == 1) {
                    lottieAnimationView.pauseAnimation();
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.removeAnimatorListener(this);
                    removedViewList.add(childAt);
                }
            }
        }
        for (View view : removedViewList) {
            removeView(view);
        }
        removedViewList.clear();
    }

    /**
     * 重置动画进度
     */
    private void resetProgress() {

        // Rewinds every video player, every Lottie child and the music to the start; text
        // animators are restarted separately, by playAll or the animator callbacks.
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof BZSimpleVideoView) {
                ((BZSimpleVideoView) childAt).getMediaPlayer().seekTo(0);
            } else if (childAt instanceof LottieAnimationView) {
                LottieAnimationView lot = (LottieAnimationView) childAt;
                lot.setProgress(0);
            }
        }
        if (musicPlayer != null) {
            musicPlayer.seekTo(0);
        }
    }

    /**
     * 设置资源获取的回调，用于获取视频播放的帧图片
     */
    private void setImageAssets(final LottieAnimationView lottieAnimationView, final String path) {
        // Images are looked up by asset id in the config's bitmap map, which is where video
        // thumbnails and frames for replaced assets are kept; the delegate returns null for any id
        // it does not hold.
        lottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                if (null != dynamicConfigInfo) {
                    //从dynamicConfigInfo找对应的asset的bitmap对象
                    HashMap<String, Bitmap> bitmaps = dynamicConfigInfo.getAssetBitmaps();
                    if (null != bitmaps && bitmaps.containsKey(asset.getId())) {
                        return bitmaps.get(asset.getId());
                    }
                }
                return null;
            }
        });
        // The images folder is a sibling of the JSON file: "/a/b/data.json" gives "/a/b/images".
        // The path must contain a "/", otherwise lastIndexOf returns -1 and substring throws.
        String dir = path.substring(0, path.lastIndexOf("/")) + "/images";
        lottieAnimationView.setImageAssetsFolder(dir, useCache);
    }

    /**
     * 把运用了脚本的动态文字的view都加到视频里面
     */
    @SuppressLint("RestrictedApi")
    private void addTextElements(List<ElementInfo> elementInfoList) {
        // Needs the main composition, because start delays and durations come from its frames;
        // applyConfig calls this from the load callback, once the composition has been set.
        if (null == elementInfoList) {
            return;
        }
        LottieComposition lottieComposition = lottieView.getComposition();
        if (null == lottieComposition) {
            return;
        }
        for (ElementInfo elementInfo : elementInfoList) {
            MediaTextInfo mediaTextInfo = null;
            StaticElement element = elementInfo.getElement();
            DynamicAnimatorManager dynamicAnimatorManager = element.getDynamicAnimatorManager();
            // An element without a manager gets one built from its MediaTextInfo, with delay, size
            // and total time derived below. An element that already has a manager reuses it
            // together with its media info.
            if (dynamicAnimatorManager == null) {
                mediaTextInfo = elementInfo.getMediaTextInfo();
                // Line and letter spacing and alignment are copied from the element into the media
                // info before the manager is built, so the manager picks up the edited values.
                mediaTextInfo.getLineHeightMultiple();

                //行距和字间距需要手动设置进去
                mediaTextInfo.setLineHeightMultiple(element.getLineSpacing());
                mediaTextInfo.setKerningBonus(element.getTextSpacing());
                if (null != element.getTextAlignmentTxt()) {
                    mediaTextInfo.setTextGravity(element.getTextAlignmentTxt());
                }

                // Delay in ms is the frame offset divided by the frame rate: a text starting at
                // frame 60 in a composition that starts at frame 0 and runs at 30 fps waits 60 *
                // 1000 / 30 = 2000 ms.
                element.setStartDelayTime((long) (1.0f * (mediaTextInfo.getStartFrame() - lottieComposition.getStartFrame()) * 1000 / lottieComposition.getFrameRate()));
                dynamicAnimatorManager = DynamicAnimatorManager.Companion.builder(getContext(), mediaTextInfo);
                float fontSize = element.getFontSize();
                // A canvas width of zero or less falls back to 460.
                int width = element.getCanvasWidth() <= 0 ? 460 : element.getCanvasWidth();
                // The font is scaled by preview width over canvas width: a 920 px preview with a
                // canvas width of 460 and a font size of 20 gives 40. When either the preview
                // width or the font size is zero, the size stays unchanged.
                if (mediaTextWidth > 0 && element.getFontSize() > 0) {
                    fontSize = mediaTextWidth * 1.0f / width * element.getFontSize();
                }
                dynamicAnimatorManager.updateTextSize(fontSize);
                // The text runs from its delay to the end of the composition: a 5000 ms
                // composition with a 2000 ms delay gives 3000 ms.
                element.setAnimTotalTime((long) (lottieComposition.getDuration() - element.getStartDelayTime()));
                dynamicAnimatorManager.setTotalAnimationTime(element.getAnimTotalTime());
                // The manager does not repeat on its own; onAnimationRepeat restarts its enter
                // animation on each loop of the main Lottie view.
                dynamicAnimatorManager.setAutoRepeat(false);
            }else {
               mediaTextInfo = dynamicAnimatorManager.getMediaInfo();
            }

            dynamicAnimatorManager.setAnimatorStage(AnimatorStageType.NONE);

            // 动态文字view使用全屏大小
            StaticLayoutView layoutView = new StaticLayoutView(getContext());
            // The text view fills the whole preview, and the text's own offset and rotation are
            // applied inside it.
            layoutView.setDrawCenter(false);
            FrameLayout.LayoutParams layoutView_lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // These params only receive the element's computed margins and width from applyLayout;
            // they are never attached to a view.
            FrameLayout.LayoutParams mediaTextParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ElementLayoutUtils.applyLayout(element, mediaTextParams, mediaTextWidth, mediaTextHeight);

            // 文字在全屏view中的位置和旋转
            layoutView.setTopMarginLeftMargin(mediaTextParams.topMargin, mediaTextParams.leftMargin);
            // The rotation comes from the media info, which for a reused manager is the manager's
            // own info.
            layoutView.setRotation(mediaTextInfo.getAngle());

            // Added after the main Lottie view, so the text draws above it.
            addView(layoutView, layoutView_lp);

            // A layout is built only when the manager has none yet, wrapping the content at the
            // element's computed width; a reused manager keeps its existing layout.
            if (dynamicAnimatorManager.getStaticLayout() == null) {
                StaticLayout staticLayout = new StaticLayout(mediaTextInfo.getContentText(), dynamicAnimatorManager.getWholePaint(),
                        mediaTextParams.width,
                        getAlignment(dynamicAnimatorManager),
                        dynamicAnimatorManager.getDefaultLineSpace(), dynamicAnimatorManager.getDefaultTextSpace(), false);
                dynamicAnimatorManager.updateStaticLayout(staticLayout);
            }
            layoutView.setDynamicManager(dynamicAnimatorManager);

            // The manager redraws through the layout view, and the view's start delay comes from
            // the element.
            dynamicAnimatorManager.setRefreshListener(layoutView);
            dynamicAnimatorManager.setStartDelay(element.getStartDelayTime());
        }
    }

    /**
     *  往动态图里实时更新热替换源
     */
    private void updateVideoBitmap(String videoId, Bitmap bitmap) {
        // Pushes a video frame into the main composition as the image for videoId; a null id or
        // bitmap is logged and ignored.
        if (null == videoId || null == bitmap) {
            BZLogUtil.w("bz_DynamicModelView", "updateVideoBitmap null==videoId||null==bitmap");
            return;
        }
        lottieView.updateBitmapFromVideo(videoId, bitmap, true);
    }

    /**
     * @return true 说明所有动态素材和视频播放都已经结束了，否则还在播放中
     */
    private boolean isAllStopped() {
        // Returns false at the first video or Lottie child still playing, so the scan stops there.
        // Text views met before that point have their animators stopped as part of the check. The
        // result is true only when no video or Lottie child is playing.
        boolean res = false;

        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof BZSimpleVideoView) {
                if (((BZSimpleVideoView) childAt).isPlaying()) {
                    return res;
                }
            } else if (childAt instanceof LottieAnimationView) {
                if (((LottieAnimationView) childAt).isAnimating()) {
                    return res;
                }
            } else if (childAt instanceof TextDisplayView) {
                ((TextDisplayView) childAt).stopAnimators();
            } else if (childAt instanceof StaticLayoutView) {
                DynamicAnimatorManager dynamicAnimatorManager = ((StaticLayoutView) childAt).getDynamicManager();
                if (dynamicAnimatorManager != null) {
                    dynamicAnimatorManager.stopGlobalAnimators();
                }
            }
        }

        return true;
    }

    /**
     * 在预览编辑界面需要可以点进去编辑动态文字
     * 添加用于编辑的动态文字
     */
    private void addPreviewText(PreviewTextInfo previewTextInfo) {

        // Builds one editable, non-interactive preview text view and returns early, without adding
        // anything, for a null or invalid info.
        if (previewTextInfo == null || !previewTextInfo.valid) {
            return;
        }

        StaticElement element = previewTextInfo.element;

        TextDisplayViewPreview textView = new TextDisplayViewPreview(getContext());
        textView.setMovable(false);
        textView.setElement(element);
        textView.setHandlleTouchEvent(false);
        textView.setOnTextControlListener(null);
        textView.setDynamic(true);
        textView.setLayout2Center(false);
        textView.setSelected(false);

        DynamicAnimatorManager dynamicAnimatorManager = null;
        // Logo text takes its animation from the element's logo template, rebuilt through its JSON
        // form. Failing that it uses the element's existing manager, and failing that it builds
        // one from the text id and stores it on the element.
        if (isLogoText(element)) {
            // logo文字
            LogoTemplate data = element.getLogoTemplate();
            // A manager built from a logo template is not stored on the element, so a new one is
            // built on each call.
            if (data != null) {
                LogoTemplate logoTemplate = LogoUtils.fromJson(LogoUtils.toJson(data), LogoTemplate.class);
                if (null != logoTemplate) {
                    dynamicAnimatorManager = new DynamicLogoAnimatorManager(getContext(), logoTemplate);
                }
            } else if (element.getDynamicAnimatorManager() != null) {
                dynamicAnimatorManager = element.getDynamicAnimatorManager();
            } else {
                // 这里生成动画配置
                dynamicAnimatorManager = DynamicAnimatorManager.Companion.builder(getContext(), element.getTextId());
                element.setDynamicAnimatorManager(dynamicAnimatorManager);
            }
        } else {

            if (element.getDynamicAnimatorManager() != null) {
                dynamicAnimatorManager = element.getDynamicAnimatorManager();
            } else {
                // 文本文字
                String textId = element.getRootPath() + element.getSourcePath();
                // Plain text reads its animation JSON from root path plus source path and parses
                // it. A JSON error is printed and leaves mediaTextInfo null, which ends the method
                // below.
                String jsonString = TextRenderer.readText(AppContext.getInstance().context, textId);

                MediaTextInfo mediaTextInfo = null;
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    mediaTextInfo = MediaTextParser.parse(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Returning here skips addView, so no view is added for text whose description
                // could not be parsed.
                if (mediaTextInfo == null) {
                    return;
                }

                dynamicAnimatorManager = DynamicAnimatorManager.Companion.builder(getContext(), mediaTextInfo);
                element.setDynamicAnimatorManager(dynamicAnimatorManager);
            }

        }

        if (dynamicAnimatorManager == null) {
            return;
        }

        // Loop mode, delay and total time always come from the element, whichever branch supplied
        // the manager.
        dynamicAnimatorManager.getMediaInfo().setLoop_mode(element.getLoop_mode());
        dynamicAnimatorManager.setStartDelay(element.getStartDelayTime());
        dynamicAnimatorManager.setTotalAnimationTime(element.getAnimTotalTime());

        // The animator width is x times scaleWidth: x 300 with scale 1.5 gives 450.
        float scaleWidth = previewTextInfo.x * previewTextInfo.scaleWidth;
        int   lines      = previewTextInfo.lines;

        textView.setupAnimator(dynamicAnimatorManager, (int) scaleWidth, 0, previewTextInfo.text, true);

        // Sized to the mapped preview rectangle computed in the constructor.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams((int) (previewRect.width() + 0.5f), (int) (previewRect.height() + 0.5f));
        addView(textView, layoutParams);

        if (previewTextInfo.textureIndex >= 0) {
            //贴图资源
            Bitmap bitmap = BitmapUtils.decodeResource(getContext().getResources(), TextureConfig.textures[previewTextInfo.textureIndex]);
            if (BitmapUtils.isValid(bitmap)) {
                textView.setTextureBitmap(bitmap, previewTextInfo.textureIndex);
                textView.setUseTexture(true);
            }
        } else {
            textView.setColor(previewTextInfo.color);
        }

        textView.setScaleWidth(previewTextInfo.scaleWidth);
        textView.setTextSize(previewTextInfo.textSize);
        textView.setTextAlign(previewTextInfo.textAlign);
        textView.setText(previewTextInfo.text);
        textView.setCenterX(previewTextInfo.centerX);
        if (previewTextInfo.typeface != null) {
            textView.setTypeface(previewTextInfo.typeface);
        }

        textView.setLineSpacing(previewTextInfo.lineSpacing);
        textView.setTextSpaceH(previewTextInfo.textSpaceH);
        textView.setLottieRotation(previewTextInfo.lottieRotation);
        // The preview's own transform runs first, then a CENTER fit from the source size to this
        // view's size: a 1080 by 1920 source in a 540 by 960 view scales the result by 0.5.
        Matrix matrix = previewTextInfo.createMatrix();

        Matrix contentMatrix = new Matrix();
        contentMatrix.setRectToRect(new RectF(0, 0, previewTextInfo.sourceWidth, previewTextInfo.sourceHeight),
                new RectF(0, 0, viewWidth, viewHeight),
                Matrix.ScaleToFit.CENTER);

        matrix.postConcat(contentMatrix);

        textView.setTextMatrix(matrix);
    }

    /**
     * A null or empty list adds nothing; entries that are invalid are skipped one by one in
     * addPreviewText.
     */
    private void addPreviewTexts(List<PreviewTextInfo> previewTextInfos) {
        if (previewTextInfos == null || previewTextInfos.isEmpty()) {
            return;
        }

        for (PreviewTextInfo previewTextInfo : previewTextInfos) {
            addPreviewText(previewTextInfo);
        }
    }

    /**
     *  初始化播放背景
     */
    private BZSimpleVideoView addVideoView(final VideoReplaceInfo videoReplaceInfo, final VideoInfo videoInfo, String cropVideoSrc, int width, int height, final String videoId) {
        // The thumbnail is shown as the asset image until the first decoded frame replaces it.
        if (null != videoInfo.getThumbnailPath()) {
            //设置缩略图
            lottieView.updateBitmap(videoId, BitmapUtils.decodeFile(videoInfo.getThumbnailPath()));
        }

        final BZSimpleVideoView videoView = new BZSimpleVideoView(getContext());
        videoView.setUseSoftDecode(true);
        // Called for each decoded frame, and the frame is copied into the main composition. Empty
        // frames, and frames that arrive before the composition has loaded, are dropped.
        videoView.setOnVideoBitmapListener(new BZSimpleVideoView.OnVideoBitmapListener() {
            @Override
            public void onVideoBitmap(Bitmap bm) {
                if (null == bm || bm.getWidth() <= 0 || bm.getHeight() <= 0) {
                    return;
                }
                if (null == lottieView.getComposition()) {
                    return;
                }
                //原始打包的模板的图片信息
                LottieImageAsset imageAsset = lottieView.getComposition().getImages().get(videoId);
                // The asset must exist in the composition under videoId and have a positive size;
                // otherwise the frame is ignored.
                if (null != imageAsset && imageAsset.getWidth() > 0 && imageAsset.getHeight() > 0) {
                    // With a video matrix, the frame is drawn in two stages: first onto a white
                    // canvas of the dynamic view's size, then stretched to the asset's size.
                    // Without a matrix, the raw frame is pushed as it is.
                    if (null != videoInfo.getVideoMatrix()) {

                        if (null == videoReplaceInfo.getVideoBitmap()) {
                            //图片，视频显示的时候独立一层
                            Bitmap videoBitmap = Bitmap.createBitmap(videoInfo.getDynamicViewWidth(), videoInfo.getDynamicViewHeight(), Bitmap.Config.ARGB_8888);
                            videoReplaceInfo.setVideoBitmap(videoBitmap);
                        }
                        if (null == videoReplaceInfo.getOutputBitmap()) {
                            //最终需要的大小
                            Bitmap outputBitmap = Bitmap.createBitmap(imageAsset.getWidth(), imageAsset.getHeight(), Bitmap.Config.ARGB_8888);
                            videoReplaceInfo.setOutputBitmap(outputBitmap);
                        }
                        if (null == videoReplaceInfo.getPaint()) {
                            Paint localPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            localPaint.setAntiAlias(true);
                            videoReplaceInfo.setPaint(localPaint);
                        }
                        if (null == videoReplaceInfo.getVideoCanvas()) {
                            Canvas canvas = new Canvas(videoReplaceInfo.getVideoBitmap());
                            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                            videoReplaceInfo.setVideoCanvas(canvas);
                        }
                        if (null == videoReplaceInfo.getOutputCanvas()) {
                            Canvas canvas = new Canvas(videoReplaceInfo.getOutputBitmap());
                            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                            videoReplaceInfo.setOutputCanvas(canvas);
                        }

                        //画背景色，再画视频图像
                        Canvas canvas = videoReplaceInfo.getVideoCanvas();
                        // Filling with white first clears the previous frame wherever the
                        // transformed video leaves gaps.
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                        canvas.drawColor(0xFFFFFFFF);
                        Paint paint = videoReplaceInfo.getPaint();
                        paint.setAntiAlias(true);
                        canvas.drawBitmap(bm, videoInfo.getVideoMatrix(), paint);

                        //画到输出的画布上
                        videoReplaceInfo.getOutputCanvas().setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                        // The whole video bitmap is stretched to the asset size: a 720 by 1280
                        // layer into a 360 by 640 asset halves both axes, and differing aspect
                        // ratios distort it.
                        videoReplaceInfo.getOutputCanvas().drawColor(0xFFFFFFFF);
                        videoReplaceInfo.getOutputCanvas().drawBitmap(videoReplaceInfo.getVideoBitmap(), new Rect(0, 0, videoReplaceInfo.getVideoBitmap().getWidth(), videoReplaceInfo.getVideoBitmap().getHeight()), new Rect(0, 0, videoReplaceInfo.getOutputBitmap().getWidth(), videoReplaceInfo.getOutputBitmap().getHeight()), paint);

                        //刷入骨骼动画
                        updateVideoBitmap(videoId, videoReplaceInfo.getOutputBitmap());

                    } else {

                        //刷入骨骼动画
                        updateVideoBitmap(videoId, bm);
                    }
                }
            }
        });
        // End of this video reaches onCompletion and then handlePlaybackEnd.
        videoView.getMediaPlayer().setOnCompletionListener(this);
        videoView.setDataSource(cropVideoSrc);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // Index 0 puts the player beneath the main Lottie view, which is full size with a white
        // background set in applyConfig; its frames reach the screen through the Lottie asset.
        addView(videoView, 0);
        // Keyed by asset id, so a second video for the same id replaces the map entry.
        videoViews.put(videoId, videoView);

        if (videoInfo.isMute()) {
            videoView.setVolume(0);
        }
        return videoView;
    }

    /**
     * 计算StaticLayout的对齐方向
     */
    private Layout.Alignment getAlignment(DynamicAnimatorManager dt) {
        // Defaults to centre. "left" maps to ALIGN_NORMAL and "right" to ALIGN_OPPOSITE, ignoring
        // case; any other value stays centred.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        String defaultAlign = dt.getDefaultTextAlign();
        if (defaultAlign.equalsIgnoreCase("left")) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (defaultAlign.equalsIgnoreCase("right")) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return alignment;
    }

    /**
     * 所有lottie和所有视频都播放结束后，循环播放或通知播放结束
     */
    private void handlePlaybackEnd() {
        // Both the main animation's end and each video's completion call this; it acts only when
        // nothing is playing any more, so whichever finishes last triggers the loop or the end
        // notice.
        if (isAllStopped()) {
            // When looping, rewind everything, restart playback and report a repeat; otherwise
            // report the end.
            if (loopPlay) {
                resetProgress();
                play();
                if (null != animatorListener) {
                    animatorListener.onAnimationRepeat(null);
                }
            } else {
                if (null != animatorListener) {
                    animatorListener.onAnimationEnd(null);
                }
            }
        }
    }

    /**
     * 根据两个表的信息还原预览视频画面
     */
    private void applyConfig(final DynamicConfigInfo config) {
        // The composition loads asynchronously unless it is cached. Its callback raises
        // maxDuration and, outside the new preview mode, adds the script text views.
        if (null == config) {
            return;
        }
        loadComposition(lottieView, config.getLottiePath(), new Runnable() {
            @Override
            public void run() {
                maxDuration = Math.max(maxDuration, getLottieDuration());
                if (!newPreview) {
                    addTextElements(config.getElementInfos());
                }
            }
        });

        // Videos are set up immediately, possibly before the composition has loaded; frames that
        // arrive early are dropped by the composition check in addVideoView.
        replaceVideos(config.getVideoReplaceInfos());
        lottieView.setBackgroundColor(Color.WHITE);
    }

    /**
     * 添加文字信息带预览动画的TextView
     */
    private void addNewPreviewTexts(List<PreviewTextInfo> previewTextInfos) {
        // Existing tag-1 views are removed first, even when the new list is empty.
        removeLottieViews();
        if (previewTextInfos == null || previewTextInfos.isEmpty()) {
            return;
        }

        for (final PreviewTextInfo preview : previewTextInfos) {
            // Entries with no Lottie path, or a path containing the text "null", are skipped.
            if (preview == null || TextUtils.isEmpty(preview.getLottiePath()) || preview.getLottiePath().contains("null")) {
                continue;
            }
            LottieAnimationView lottieAnimationView = new LottieAnimationView(getContext());
            lottieAnimationView.setTag(1);
            // On API level 24 exactly, these views render in software.
            if (Build.VERSION.SDK_INT == 24) {
                lottieAnimationView.setRenderMode(RenderMode.SOFTWARE);
            }
            lottieAnimationView.setMatrix(preview.getLottieMatrix());
            // Each text layer is drawn by the preview info, which gets the canvas, document data,
            // position and frame.
            lottieAnimationView.setTextDrawDelegate(new LottieDrawable.TextDrawDelegate() {
                @Override
                public boolean onDraw(String layerName, Canvas canvas, DocumentData documentData, int postion, int frame) {
                    return preview.drawText(canvas, documentData, postion, frame);
                }
            });

            // Loaded with no callback; if the view is running when the load completes, the load
            // listener starts playback.
            loadCompositionSilently(lottieAnimationView, preview.getLottiePath());

            // Fonts come from assets at "font/<name>/typeface.ttf", or ".otf" when FontUtils.isOtf
            // accepts the name: a font named "myfont" becomes "font/myfont/typeface.ttf". Any
            // failure is logged and falls back to the default typeface.
            lottieAnimationView.setFontAssetDelegate(new FontAssetDelegate() {
                @Override
                public Typeface fetchFont(String fontFamily, String name) {
                    try {
                        String typefaceName = "typeface.ttf";
                        if (FontUtils.isOtf(name)) {
                            typefaceName = "typeface.otf";
                        }
                        String                 url      = "font/" + name + File.separator + typefaceName;
                        AssetManager           assets   = getContext().getAssets();
                        Typeface typeface = Typeface.createFromAsset(assets, url);
                        return typeface;
                    } catch (Exception e) {
                        BZLogUtil.e("bz_DynamicModelView", e);
                    }
                    return Typeface.DEFAULT;
                }
            });

            // The source text in the composition is replaced by the target text.
            TextDelegate delegate = new TextDelegate(lottieAnimationView);
            delegate.setText(preview.getSourceText(), preview.getTargetText());
            lottieAnimationView.setTextDelegate(delegate);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(lottieAnimationView, layoutParams);

            // Plays at once if the view is running; otherwise a later play or resume starts it
            // through the child loop.
            if (isRunning()) {
                lottieAnimationView.playAnimation();
            }
        }
    }

    /**
     * 初始化背景音乐
     */
    private void initMusic(String musicPath) {
        // Any previous player is always released first, so an empty path leaves no music at all.
        if (null != musicPlayer) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (TextUtils.isEmpty(musicPath)) {
            return;
        }

        musicPlayer = new MusicPlayer(getContext());
        musicPlayer.play(musicPath, true);
    }

    /**
     * 检测是否为logo  文字
     */
    private boolean isLogoText(StaticElement text) {
        // Logo text is recognised only by a text id starting with "texts/new/" or "logo/".
        return !TextUtils.isEmpty(text.getTextId())
                && (text.getTextId().startsWith("texts/new/")
                || text.getTextId().startsWith("logo/"));
    }

    /**
     * 必须要在加载完布局，绑定到window上面才能播放
     */
    private boolean isAttached() {
        // isAttachedToWindow exists from KitKat on; older versions treat a window token as proof
        // of attachment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return isAttachedToWindow();
        } else {
            return null != getWindowToken();
        }
    }

    private void loadCompositionSilently(LottieAnimationView lottieAnimationView, String path) {
        loadComposition(lottieAnimationView, path, null);
    }

    /**
     * 暂停所有动画、视频和音乐
     */
    public void pauseAll() {
        // running is cleared first, so compositions that finish loading later stay paused.
        // animationStarted is kept, so resumeAll resumes rather than restarts.
        running = false;
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof LottieAnimationView) {
                LottieAnimationView lot = (LottieAnimationView) childAt;
                lot.pauseAnimation();
            }
            if (childAt instanceof BZSimpleVideoView) {
                ((BZSimpleVideoView) childAt).pause();
            }
            if (childAt instanceof TextDisplayView) {
                ((TextDisplayView) childAt).pauseAnimators();
            }
            if (childAt instanceof StaticLayoutView) {
                ((StaticLayoutView) childAt).pauseAnimation();
            }
        }
        if (null != musicPlayer) {
            musicPlayer.pause();
        }
    }

    /**
     * 释放所有资源
     */
    public void release2() {
        // Releases music, video players and script text views, then stops the remaining Lottie
        // children and releases static images. The config is released and nulled last, after which
        // loadComposition does nothing until a new config is set.
        if (null != musicPlayer) {
            musicPlayer.release();
            musicPlayer = null;
        }
        releaseVideoViews();
        releaseTextViews();

        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof LottieAnimationView) {
                LottieAnimationView lot = (LottieAnimationView) childAt;
                lot.pauseAnimation();
                lot.cancelAnimation();
            }
            if (childAt instanceof StaticImageView) {
                ((StaticImageView) childAt).release();
            }
            if (childAt instanceof TextDisplayView) {
                TextDisplayView textView = (TextDisplayView) childAt;
                if (null != textView.getDynamicAnimatorManager()) {
                    textView.getDynamicAnimatorManager().stopGlobalAnimators();
                    textView.getDynamicAnimatorManager().destroyDT();
                    textView.getDynamicAnimatorManager().release();
                }
            }
        }

        if (null != dynamicConfigInfo) {
            dynamicConfigInfo.release();
            dynamicConfigInfo = null;
        }
    }

    /**
     * 恢复动画播放
     */
    public void resumeAll() {
        // Does nothing while detached, leaving running unchanged. If playback had started before,
        // every child is resumed where it stopped; otherwise playback starts from the beginning.
        if (!isAttached()) {
            return;
        }
        running = true;
        if (animationStarted) {
            for (int index = 0; index < getChildCount(); index++) {
                View childAt = getChildAt(index);
                if (childAt instanceof LottieAnimationView) {
                    LottieAnimationView lottieAnimationView = (LottieAnimationView) childAt;
                    lottieAnimationView.resumeAnimation();
                }
                if (childAt instanceof BZSimpleVideoView) {
                    ((BZSimpleVideoView) childAt).start();
                }
                if (childAt instanceof TextDisplayView) {
                    ((TextDisplayView) childAt).resumeAnimators();
                }
                if (childAt instanceof StaticLayoutView) {
                    ((StaticLayoutView) childAt).playAnimation();
                }
            }
            if (null != musicPlayer) {
                musicPlayer.resume();
            }
        } else {
            play();
        }
    }

    /**
     * 播放所有视频和动画
     */
    public void play() {
        // Starts playback through playAll with isReset false.
        playAll(false);
    }

    public void playAll(boolean isReset) {
        // setIdle(false) blocks all playback here, including the start on attach and the restart
        // when looping.
        if (!playable) {
            return;
        }
        // Both flags are set before the loop, so compositions and text views that arrive later
        // also start on their own.
        running = true;
        animationStarted = true;
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof LottieAnimationView) {
                ((LottieAnimationView) childAt).playAnimation();
            }
            if (childAt instanceof BZSimpleVideoView) {
                ((BZSimpleVideoView) childAt).start();
            }
            if (childAt instanceof TextDisplayView) {
                ((TextDisplayView) childAt).startAnimators();
            }
            if (childAt instanceof StaticLayoutView) {
                ((StaticLayoutView) childAt).playAnimation();
            }
        }
        // Music is resumed rather than restarted; initMusic has already called play on it.
        if (null != musicPlayer) {
            musicPlayer.resume();
        }
    }

    public void resetAll() {
        // Rewinds and pauses the Lottie children and pauses the videos without seeking them; text
        // animators are stopped. The music and animationStarted are left unchanged.
        running = false;
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof LottieAnimationView) {
                LottieAnimationView lot = (LottieAnimationView) childAt;
                lot.setProgress(0);
                lot.pauseAnimation();
            }
            if (childAt instanceof BZSimpleVideoView) {
                ((BZSimpleVideoView) childAt).pause();
            }
            if (childAt instanceof TextDisplayView) {
                ((TextDisplayView) childAt).stopAnimators();
            }
            if (childAt instanceof StaticLayoutView) {
                DynamicAnimatorManager dynamicAnimatorManager = ((StaticLayoutView) childAt).getDynamicManager();
                if (dynamicAnimatorManager != null) {
                    dynamicAnimatorManager.stopGlobalAnimators();
                }
            }
        }
    }

    /**
     * 添加旧文字
     */
    public void addTexts(List<TextInfo> textInfos) {
        // Existing tag-1 views are removed first, so each call replaces the whole set of text
        // Lottie views.
        removeLottieViews();

        if (textInfos == null || textInfos.isEmpty()) {
            return;
        }

        // The list is stored on the config, when one is set, before the views are built.
        if (dynamicConfigInfo != null) {
            dynamicConfigInfo.setTextInfos(textInfos);
        }

        LottieAnimationView lottieAnimationView;
        for (final TextInfo textInfo : textInfos) {
            // Infos without a Lottie path are skipped.
            String path = textInfo.getLottiePath();
            if (path == null) {
                continue;
            }

            lottieAnimationView = new LottieAnimationView(getContext());
            lottieAnimationView.setTag(1);
            if (Build.VERSION.SDK_INT == 24) {
                lottieAnimationView.setRenderMode(RenderMode.SOFTWARE);
            }

            // When the info has a TextDrawer, it draws the layer for the current position and the
            // delegate returns true; without one it returns false.
            lottieAnimationView.setTextDrawDelegate(new LottieDrawable.TextDrawDelegate() {
                @Override
                public boolean onDraw(String layerName, Canvas canvas, DocumentData documentData, int postion, int frame) {
                    if (textInfo.getTextDrawer() != null) {
                        TextDrawer drawer = textInfo.getTextDrawer();
                        drawer.setFrame(postion);
                        drawer.draw(canvas, documentData, postion, frame);
                        return true;
                    }
                    return false;
                }
            });

            loadCompositionSilently(lottieAnimationView, path);

            lottieAnimationView.setFontAssetDelegate(new FontAssetDelegate() {
                @Override
                public Typeface fetchFont(String fontFamily, String name) {
                    try {
                        String    typefaceName = "typeface.ttf";
                        if (FontUtils.isOtf(name)) {
                            typefaceName = "typeface.otf";
                        }
                        String                 url      = "font/" + name + File.separator + typefaceName;
                        AssetManager           assets   = getContext().getAssets();
                        Typeface typeface = Typeface.createFromAsset(assets, url);
                        return typeface;
                    } catch (Exception e) {
                        BZLogUtil.e("bz_DynamicModelView", e);
                    }
                    return Typeface.DEFAULT;
                }
            });

            TextDelegate delegate = new TextDelegate(lottieAnimationView);
            // The text is replaced only when both the source text and the target text are present.
            if (textInfo.getSourceText() != null && textInfo.getTargetText() != null) {
                delegate.setText(textInfo.getSourceText(), textInfo.getTargetText());
            }

            lottieAnimationView.setTextDelegate(delegate);
            if (textInfo.getMatrix() != null) {
                lottieAnimationView.setMatrix(textInfo.getMatrix());
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(lottieAnimationView, layoutParams);

            // Plays at once if running; otherwise it waits for the next play or resume.
            if (isRunning()) {
                lottieAnimationView.playAnimation();
            }
        }
    }

    public DynamicConfigInfo getDynamicConfigInfo() {
        return dynamicConfigInfo;
    }

    public String getFileName() {
        return fileName;
    }


    public long getLottieDuration() {
        // Returns 0 without a main view, and the Lottie view itself reports 0 until a composition
        // has been set.
        if (lottieView != null) {
            return lottieView.getDuration();
        }
        return 0;
    }

    /**
     * 重新创建主lottieView并放在最底层
     */
    public void createLottieView(Context context) {
        // Replaces the main view with a fresh one at index 0, tagged 0 and listened to by this
        // class. Videos added later at index 0 end up beneath it.
        if (null != lottieView) {
            removeView(lottieView);
        }
        lottieView = new LottieAnimationView(context);
        lottieView.setTag(0);
        lottieView.addAnimatorListener(this);
        if (Build.VERSION.SDK_INT == 24) {
            lottieView.setRenderMode(RenderMode.SOFTWARE);
        }
        addView(lottieView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        // Posted to the view's thread. After forwarding the cancel, every text animator is
        // stopped, whether or not its script had finished.
        post(new Runnable() {
            @Override
            public void run() {
                if (null != animatorListener) {
                    animatorListener.onAnimationCancel(animation);
                }
                // 不管脚本动画有没有跑完直接清除动画
                for (int index = 0; index < getChildCount(); index++) {
                    View childAt = getChildAt(index);
                    if (childAt instanceof TextDisplayView) {
                        ((TextDisplayView) childAt).stopAnimators();
                    }
                    if (childAt instanceof StaticLayoutView) {
                        DynamicAnimatorManager dynamicAnimatorManager = ((StaticLayoutView) childAt).getDynamicManager();
                        if (dynamicAnimatorManager != null) {
                            dynamicAnimatorManager.stopGlobalAnimators();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Posted, so the stop check runs after this callback has returned.
        post(new Runnable() {
            @Override
            public void run() {
                handlePlaybackEnd();
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // On each loop of the main animation, script text restarts its enter animation with the
        // default delay. The repeat is not forwarded here; handlePlaybackEnd reports repeats.
        post(new Runnable() {
            @Override
            public void run() {
                for (int index = 0; index < getChildCount(); index++) {
                    View childAt = getChildAt(index);
                    if (childAt instanceof TextDisplayView) {
                        ((TextDisplayView) childAt).startAnimators();
                    }
                    if (childAt instanceof StaticLayoutView) {
                        DynamicAnimatorManager dynamicAnimatorManager = ((StaticLayoutView) childAt).getDynamicManager();
                        if (dynamicAnimatorManager != null) {
                            dynamicAnimatorManager.stopGlobalAnimators();
                            dynamicAnimatorManager.startEnterGlobalAnimatorWithDefaultDelay();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Forwarded synchronously, then every text view starts its animators, including those
        // whose manager has a start delay.
        if (null != animatorListener) {
            animatorListener.onAnimationStart(animation);
        }
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof TextDisplayView) {
                ((TextDisplayView) childAt).startAnimators();
            }
            if (childAt instanceof StaticLayoutView) {
                DynamicAnimatorManager dynamicAnimatorManager = ((StaticLayoutView) childAt).getDynamicManager();
                if (dynamicAnimatorManager != null) {
                    dynamicAnimatorManager.startEnterGlobalAnimatorWithDefaultDelay();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Playback starts automatically on attach, as long as setIdle has not disabled it.
        playAll(true);
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // One video has ended; the end handling only proceeds when everything else has stopped
        // too.
        BZLogUtil.d("bz_DynamicModelView", "onCompletion");
        post(new Runnable() {
            @Override
            public void run() {
                handlePlaybackEnd();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching pauses everything but keeps animationStarted, so a later resumeAll continues
        // from the same point.
        pauseAll();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setConfig(final DynamicConfigInfo dynamicConfigInfo, boolean useCache, Bitmap coverBitmap) {
        this.useCache = useCache;

        // A config with the same Lottie path as the current one is ignored, so changed videos or
        // texts on it are not applied through this call.
        if (null != dynamicConfigInfo && null != this.dynamicConfigInfo && null != this.dynamicConfigInfo.getLottiePath() && this.dynamicConfigInfo.getLottiePath().equals(dynamicConfigInfo.getLottiePath())) {
            return;
        }

        this.dynamicConfigInfo = dynamicConfigInfo;

        // A null config clears the field and returns without tearing down the existing children.
        if (null == this.dynamicConfigInfo) {
            return;
        }

        // Old playback is stopped and the old text and video views are removed before the main
        // view is rebuilt. animationStarted is reset so the next resume starts from the beginning.
        resetAll();

        releaseTextViews();

        releaseVideoViews();

        animationStarted = false;

        createLottieView(getContext());

        List<PreviewTextInfo> textInfos = this.dynamicConfigInfo.getPreviewTextInfos();

        // In the new preview mode, the editable preview text views go in before the composition
        // loads and the Lottie text views after it; otherwise only the older text views are added.
        if (newPreview) {
            addPreviewTexts(textInfos);
        }

        applyConfig(this.dynamicConfigInfo);

        if (newPreview) {
            addNewPreviewTexts(textInfos);
        } else {
            addTexts(this.dynamicConfigInfo.getTextInfos());
        }

        initMusic(this.dynamicConfigInfo.getMusicPath());

        if (null != coverView) {
            removeView(coverView);
            coverView = null;
        }
        // The cover is added after the other children, so it sits above them; views added later by
        // an asynchronous composition load land above it.
        if (null != coverBitmap) {
            ImageView view = new ImageView(getContext());
            view.setImageBitmap(coverBitmap);
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(view);
            coverView = view;
        }

        // The Lottie duration is 0 while the composition is still loading; the load callback in
        // applyConfig raises maxDuration once it arrives.
        maxDuration = getLottieDuration();
        maxDuration = Math.max(maxDuration, DurationUtils.getTotalDuration(this.dynamicConfigInfo.getVideoReplaceInfos()));
    }

    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Stores whether playback may start; false makes playAll a no-op.
     */
    public void setIdle(boolean playable) {
        this.playable = playable;
    }

    /**
     * Read only in handlePlaybackEnd, so it takes effect at the next end of playback.
     */
    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    public void setMediaTextViewHeight(int height) {
        this.mediaTextHeight = height;
    }

    public void setMediaTextViewWidth(int width) {
        this.mediaTextWidth = width;
    }

    /**
     * Read by setConfig and by the composition load callback, so it must be set before setConfig.
     */
    public void setNewPreviewActivity(boolean newPreviewActivity) {
        this.newPreview = newPreviewActivity;
    }

    /**
     * A null or empty map changes nothing.
     */
    public void replaceVideos(HashMap<String, VideoReplaceInfo> videoReplaceInfos) {
        if (null == videoReplaceInfos || videoReplaceInfos.isEmpty()) {
            return;
        }
        //动画重新加载图片，把老的清理掉
        if (null != dynamicConfigInfo && null != dynamicConfigInfo.getAssetBitmaps() && !dynamicConfigInfo.getAssetBitmaps().isEmpty()) {
            // Cached bitmaps for the replaced ids are dropped, so the image delegate no longer
            // returns the old pictures for them.
            HashMap<String, Bitmap> bitmaps = dynamicConfigInfo.getAssetBitmaps();
            for (Map.Entry<String, VideoReplaceInfo> entry : videoReplaceInfos.entrySet()) {
                bitmaps.remove(entry.getKey());
            }
        }

        // All existing video views are released, not only those whose ids are in the new map.
        releaseVideoViews();

        if (null != dynamicConfigInfo) {
            dynamicConfigInfo.setVideoReplaceInfos(videoReplaceInfos);
        }
        if (!videoReplaceInfos.isEmpty()) {
            for (Map.Entry<String, VideoReplaceInfo> entry : videoReplaceInfos.entrySet()) {
                // Entries without video info are logged and skipped.
                if (null == entry.getValue().videoInfo) {
                    BZLogUtil.w("bz_DynamicModelView", entry.getKey() + " null == videoInfo");
                    continue;
                }
                String videoPath = entry.getValue().videoInfo.getVideoPath();

                // The transcoded path takes precedence over the clip path, which takes precedence
                // over the original video path.
                if (entry.getValue().videoInfo.getClipPath() != null) {
                    videoPath = entry.getValue().videoInfo.getClipPath();
                }

                if (entry.getValue().videoInfo.getTransPath() != null) {
                    videoPath = entry.getValue().videoInfo.getTransPath();
                }

                if (TextUtils.isEmpty(videoPath)) {
                    BZLogUtil.e("bz_DynamicModelView", entry.getKey() + " TextUtils.isEmpty(videoPath)");
                    continue;
                }
                // A transcoded size of zero or less is replaced by the size probed from the file
                // itself.
                int videoWidth = entry.getValue().videoInfo.getTransWidth();
                if (videoWidth <= 0) {
                    videoWidth = BZMedia.getVideoWidth(videoPath);
                }
                int videoHeight = entry.getValue().videoInfo.getTransHeight();
                if (videoHeight <= 0) {
                    videoHeight = BZMedia.getVideoHeight(videoPath);
                }
                final String videoId = entry.getKey();
                BZSimpleVideoView textureView = addVideoView(entry.getValue(), entry.getValue().videoInfo, videoPath, videoWidth, videoHeight, videoId);
                // A new player matches the current state: it starts if the view is running and is
                // paused otherwise.
                if (isRunning()) {
                    textureView.start();
                } else {
                    textureView.pause();
                }
            }
        }
    }

    /**
     * Reports the running flag, which the load listener and the view-adding methods use to decide
     * whether to start at once.
     */
    public boolean isRunning() {
        return running;
    }
}
