/*
 * Builds and shows a full-screen preview of a layered Lottie template, then exports the composed
 * animation to an MP4 on a background thread. The activity must call init first: it finds the
 * preview views, loads the main data.json and any per-layer configs listed in template.json, and
 * hands them to the preview view. While the user edits, cacheBitmap, setVideoInfo and
 * updateStickContents keep the bitmaps and videos for each slot id in step with the preview. After
 * showSaveDialog, exportVideo checks free space and calls saveVideo. saveVideo opens frame getters
 * for each video, renders every frame through OpenGL into a recorder, then muxes in the video
 * audio and any background music. The save dialog's cancel button sets the shared shouldSave flag,
 * which stops the render loop and deletes the partial file.
 */
package com.cydelor.storyart.dynamic;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.TextDelegate;
import com.airbnb.lottie.model.DocumentData;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoRecordParams;
import com.cydelor.bzmedia.glutils.BZOpenGlUtils;
import com.cydelor.bzmedia.glutils.BaseProgram;
import com.cydelor.bzmedia.glutils.FrameBufferUtil;
import com.cydelor.bzmedia.glutils.VideoFrameGetterUtil;
import com.cydelor.bzmedia.recorder.VideoRecorder;
import com.cydelor.bzmedia.utils.BZAssetsFileManager;
import com.cydelor.bzmedia.utils.BZBitmapUtil;
import com.cydelor.bzmedia.utils.BZDeviceUtils;
import com.cydelor.bzmedia.utils.BZFileUtils;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.storyart.R;
import com.cydelor.storyart.bean.MusicItem;
import com.cydelor.storyart.common.bean.CallBack;
import com.cydelor.storyart.common.util.FileUtils;
import com.cydelor.storyart.common.util.FontUtils;
import com.cydelor.storyart.common.util.ToastUtils;
import com.cydelor.storyart.editor.view.stick.content.StickContent;
import com.cydelor.storyart.editor.enhance.StickWidget;
import com.cydelor.storyart.m.StoryConstants;
import com.cydelor.storyart.video.SavingDialog;
import com.cydelor.storyart.video.VideoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton. Its bitmap and video maps, preview views and cancel flag are shared by
 * the UI thread and the export thread that saveVideo starts.
 */
public class DynamicManager
{

    private final static String TAG = "DynamicManager";
    private Activity activity;

    private DynamicModelView previewView;
    private SavingDialog saveDialog;
    private RelativeLayout previewLayout;
    private DynamicConfigInfo dynamicConfigInfo;
    /**
     * Video slots by asset id. Filling an id here removes any bitmap held for the same id, so one
     * id never has both.
     */
    private HashMap<String, PlayerItem> videoInfos = new HashMap<>();
    /**
     * Image slots by asset id. This map owns each cropped bitmap and recycles it when the id is
     * replaced, removed or released.
     */
    private HashMap<String, Bitmap> bitmaps = new HashMap<>();
    /**
     * Set true by init and then passed as the boolean argument to previewView.setup and to every
     * Lottie composition and image-folder call in buildLayers.
     */
    boolean initialized = false;
    private DismissListener mDismissListener;
    /**
     * Despite its name, this acts as the cancel flag. The dialog's cancel callback sets it true,
     * and saveVideo's render loop stops as soon as it reads true. Only the UI-thread success and
     * fail handlers clear it again.
     */
    private boolean shouldSave = false;

    private static DynamicManager instance;

    public interface DismissListener
    {
        void onDismiss();
    }

    private DynamicManager()
    {
    }

    /**
     * Lazily creates the single instance. It is synchronized so two threads calling at once cannot
     * build two managers.
     */
    public synchronized static DynamicManager getInstance()
    {
        if (instance == null) {
            instance = new DynamicManager();
        }
        return instance;
    }

    public void pausePreview()
    {
        if (previewView != null) {
            previewView.pause();
        }
    }

    public void resumePreview()
    {
        if (previewView != null) {
            previewView.resume();
        }
    }

    /**
     * The activity must contain dynamic_model_preview_view and dynamic_model_layout, or the casts
     * and later calls fail. path is joined directly with file names, so it must end with a
     * separator. For example, "/x/tpl/" gives "/x/tpl/data.json" and "/x/tpl/template.json".
     */
    public void init(Activity activity, String path, DismissListener dismissListener)
    {

        initialized = true;
        this.activity = activity;

        previewView = (DynamicModelView) activity.findViewById(R.id.dynamic_model_preview_view);
        previewLayout = (RelativeLayout) this.activity.findViewById(R.id.dynamic_model_layout);
        MarginOnClickListener marginOnClickListener = new MarginOnClickListener();
        previewView.setOnClickListener(marginOnClickListener);
        previewView.setLoopPlay(true);

        dynamicConfigInfo = new DynamicConfigInfo();
        dynamicConfigInfo.setMainJsonPath(path + "data.json");

        // Layer configs are built only when the template lists both names and folders. The
        // registry is then cleared and released, so the configs built here are its only lasting
        // output.
        TemplateRegistry.load(activity, path + "template.json");
        if (!TemplateRegistry.getNames().isEmpty() && !TemplateRegistry.getFolders().isEmpty()) {
            List<LayerConfig> layerConfigs = buildConfigList(path);
            dynamicConfigInfo.setLayerConfigs(layerConfigs);
            TemplateRegistry.clearCache();
            TemplateRegistry.release();
        }

        // setup runs before layoutPreview, so the view already has its config when its size is
        // set.
        previewView.setup(dynamicConfigInfo, initialized);
        layoutPreview();
        mDismissListener = dismissListener;
    }

    /**
     * Pairs names and folders by index, so the folder list must be at least as long as the name
     * list. Each layer reads data_a.json inside its folder. For example, path "/x/tpl/" and folder
     * "t1" give "/x/tpl/t1/data_a.json".
     */
    private List<LayerConfig> buildConfigList(String path)
    {
        List<LayerConfig> layerConfigs = new ArrayList<>();
        for (int i = 0; i < TemplateRegistry.getNames().size(); i++) {
            LayerConfig layerConfig = new LayerConfig();
            layerConfig.setName(TemplateRegistry.getNames().get(i));
            layerConfig.setFolder(TemplateRegistry.getFolders().get(i));
            layerConfig.setJsonPath(path + TemplateRegistry.getFolders().get(i) + File.separator + "data_a.json");
            layerConfigs.add(layerConfig);
        }
        return layerConfigs;
    }

    public DynamicConfigInfo getConfigInfo()
    {
        return dynamicConfigInfo;
    }

    public boolean isPreviewShowing()
    {
        return previewView != null && previewView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true only when a visible preview was closed, so a back-press handler can tell
     * whether it used the event.
     */
    public boolean hideIfShowing()
    {
        if (isPreviewShowing()) {
            hide();
            return true;
        }

        return false;
    }

    /**
     * Shows both the container and the view, then resumes playback. The listener stays attached
     * until hide clears it.
     */
    public void showPreview(Animator.AnimatorListener listener)
    {
        previewLayout.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.VISIBLE);
        previewView.setAnimatorListener(listener);
        previewView.resume();
    }

    /**
     * Pauses playback and detaches the listener before hiding, so no animator callbacks fire while
     * the preview is gone. The dismiss listener runs last, after both views are GONE.
     */
    public void hide()
    {
        previewView.pause();
        previewView.setAnimatorListener(null);
        previewView.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Center-crops the bitmap to the target size and puts it in slot id. Any video in that slot is
     * removed first. A previous bitmap there is recycled and the preview is told before the new
     * one is stored. A null or recycled input leaves every slot unchanged.
     */
    public void cacheBitmap(Bitmap bitmap, String id, int targetWidth, int targetHeight)
    {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        /*
         * 裁剪
         */
        Bitmap targetBitmap = BZBitmapUtil.centerCutBitmap(bitmap, targetWidth, targetHeight);

        // A slot holds either a video or an image. Putting a bitmap in removes the video layer for
        // the same id.
        if (videoInfos.containsKey(id)) {
            videoInfos.remove(id);
            previewView.removeVideoLayer(id);
        }

        // The old bitmap is removed and the preview notified before the new one goes in, so the
        // preview never keeps drawing a recycled bitmap.
        if (bitmaps.containsKey(id)) {
            Bitmap lastBitmap = bitmaps.get(id);
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                lastBitmap.recycle();
            }

            bitmaps.remove(id);
            previewView.notifyBitmapsChanged(bitmaps);

        }

        bitmaps.put(id, targetBitmap);
        previewView.setBitmaps(bitmaps);
    }

    /**
     * Gives layer i the StickContent of widget i. Extra widgets are ignored, and layers past the
     * widget count keep their earlier content. A null or empty list changes nothing, and not even
     * the preview is refreshed.
     */
    public void updateStickContents(List<StickWidget> stickWidgets)
    {
        if (stickWidgets == null || stickWidgets.isEmpty()) {
            return;
        }

        if (dynamicConfigInfo != null && dynamicConfigInfo.getLayerConfigs() != null) {
            List<LayerConfig> layerConfigs = dynamicConfigInfo.getLayerConfigs();
            for (int i = 0; i < layerConfigs.size(); i++) {
                LayerConfig layerConfig = layerConfigs.get(i);
                if (i < stickWidgets.size()) {
                    layerConfig.setStickContent(stickWidgets.get(i).getStickContent());
                }
            }
            previewView.updateLayerConfigs(layerConfigs);
        }
    }

    /**
     * Mirrors cacheBitmap for videos. It clears any bitmap and any earlier video in slot key, then
     * adds a new PlayerItem. frameHandle is not opened here; saveVideo opens it at export time.
     */
    public void setVideoInfo(VideoInfo videoInfo, String key)
    {
        if (videoInfo == null) {
            return;
        }

        PlayerItem playerItem = new PlayerItem(null, videoInfo);

        if (bitmaps.containsKey(key)) {
            Bitmap lastBitmap = bitmaps.get(key);
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                lastBitmap.recycle();
            }
            bitmaps.remove(key);
            previewView.notifyBitmapsChanged(bitmaps);
        }

        if (videoInfos.containsKey(key)) {
            videoInfos.remove(key);
            previewView.removeVideoLayer(key);
        }

        videoInfos.put(key, playerItem);
        previewView.addVideo(playerItem, key, videoInfos);

    }

    /**
     * Recycles every cached bitmap before the preview view releases, then empties both maps and
     * cancels a save dialog that is still showing. The manager instance stays, so init must run
     * again before it is reused.
     */
    public void release()
    {
        Set<String> keys = bitmaps.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String id = it.next();
            Bitmap bitmap = bitmaps.get(id);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        if (previewView != null) {
            previewView.release();
        }

        bitmaps.clear();
        videoInfos.clear();
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.cancel();
        }

        saveDialog = null;

    }

    /**
     * Unlike cacheBitmap, this tells the preview through removeBitmapItem for just this id instead
     * of passing the whole map. An unknown id does nothing.
     */
    public void removeBitmap(String id)
    {
        if (bitmaps.containsKey(id)) {
            Bitmap bitmap = bitmaps.get(id);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            bitmaps.remove(id);
            previewView.removeBitmapItem(id);
        }
    }

    public void removeVideo(String id)
    {
        if (videoInfos.containsKey(id)) {
            videoInfos.remove(id);
            previewView.removeVideoItem(id);
        }
    }

    /**
     * Expects showSaveDialog to have been called first, because the progress, success and fail
     * handlers all use saveDialog. It exports at the screen width, but never narrower than 720
     * pixels. The result is inserted into the gallery, and callBack receives the gallery Uri as a
     * string, or an empty string when the insert gives no Uri.
     */
    public void exportVideo(String path, String fileName, CallBack<String> callBack, Bitmap watermarkBitmap)
    {
        if (activity == null || dynamicConfigInfo == null) {
            BZLogUtil.e(TAG, "null == mActivity||null==mDynamicConfigInfo");
            return;
        }
        long availableSize = getSdAvailableSize();
        BZLogUtil.d(TAG, "sdAvailableSize=" + availableSize / 1024 / 1024 + "M");
        // 300 MB is 314,572,800 bytes. Export is refused below that and no callback fires, so the
        // caller's dialog has to be dismissed by other means.
        long LIMIT_SIZE = 300L * 1024L * 1024L;
        if (availableSize < LIMIT_SIZE) {
            ToastUtils.show(activity, "Not enough storage space");
            return;
        }

        // 检查重复导出的内容
        if (dynamicConfigInfo.getBitmaps() != null && !dynamicConfigInfo.getBitmaps().isEmpty()) {
            // When a slot id is in both the config's video and bitmap maps, its bitmap is dropped,
            // so the export image delegate falls through to the video frame for that id.
            if (dynamicConfigInfo.getPlayerItems() != null && !dynamicConfigInfo.getPlayerItems().isEmpty()) {
                HashMap<String, PlayerItem> videoMaps = dynamicConfigInfo.getPlayerItems();
                HashMap<String, Bitmap> bitmaps = dynamicConfigInfo.getBitmaps();
                Iterator<Map.Entry<String, PlayerItem>> iter = videoMaps.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, PlayerItem> entry = iter.next();
                    String id = entry.getKey();
                    bitmaps.remove(id);
                }
            }
        }

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String outPath = path + fileName;
        // Example: a 640-pixel-wide screen is raised to 720, while a 1080-pixel-wide screen keeps
        // 1080.
        int videoWidth = ThreadUtils.getScreenWidth(activity.getBaseContext());
        if (videoWidth < 720) {
            videoWidth = 720;
        }

        saveVideo(activity.getBaseContext(), dynamicConfigInfo, outPath, videoWidth, watermarkBitmap, new BZMedia.OnActionListener()
        {
            // Called on the save thread with a value from 0 to 1. It is scaled to a 0 to 100
            // percent dialog value on the UI thread.
            @Override
            public void progress(final float progress)
            {
                BZLogUtil.d(TAG, "progress=" + progress);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        saveDialog.updateProgress((int) (progress * 100f));
                    }
                });
            }

            @Override
            public void success()
            {
                // The gallery insert runs on the save thread. Only the dialog, toast and callback
                // steps are posted to the UI thread.
                Uri fileUri = FileUtils.insertToGallery(activity, outPath, StoryConstants.SAVE_DIR, "InstaStory");
                final String value = fileUri != null ? fileUri.toString() : "";
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        saveDialog.cancel();
                        shouldSave = false;
                        // Shows a custom saved toast from story_save_toast, placed 278dp below the
                        // top of the screen.
                        Toast toast = new Toast(activity.getApplicationContext());
                        RelativeLayout toastRoot = (RelativeLayout) View.inflate(activity.getApplicationContext(),
                                R.layout.story_save_toast, null);
                        toast.setGravity(Gravity.TOP, 0,
                                ThreadUtils.dp2px(activity.getApplicationContext(), 278f));
                        toast.setView(toastRoot);
                        toast.show();
                        if (callBack != null) {
                            callBack.onCallBack(value);
                        }
                    }
                });

            }

            @Override
            public void fail()
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        saveDialog.cancel();
                        // Clears the cancel flag so the next export's loop is not stopped at once
                        // by an earlier cancel.
                        if (shouldSave) {
                            shouldSave = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Attached to the preview view in init, so a tap anywhere on the preview closes it.
     */
    class MarginOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            hide();
        }
    }

    /**
     * Fits a 9:16 box (ratio 0.5625) to the screen. A 1200x1920 screen (ratio 0.625) is wider than
     * 9:16, so the box is 1080x1920 and fills the full height. A 1080x2340 screen (ratio about
     * 0.46) is narrower, so the box is 1080x1920 and fills the full width.
     */
    private void layoutPreview()
    {
        int screenWidth = ScreenSizeUtil.getScreenWidth();
        int screenHeight = ScreenSizeUtil.getScreenHeight();
        float screenRatio = screenWidth * 1.0f / screenHeight;
        final float targetRatio = 0.5625f;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        if (screenRatio > targetRatio) {
            layoutParams.width = (int) (screenHeight * targetRatio);
            layoutParams.height = screenHeight;
        } else {
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (screenWidth / targetRatio);
        }

        int width = layoutParams.width;
        int height = layoutParams.height;

        previewView.setLayoutParams(layoutParams);
    }

    /**
     * Creates the dialog once and reuses it. Each call resets the progress to 0 and wires cancel
     * to set shouldSave.
     */
    public void showSaveDialog()
    {
        if (saveDialog == null) {
            saveDialog = new SavingDialog(activity);
            saveDialog.initContent(activity);
            CancelCallbackImpl callback = new CancelCallbackImpl();
            saveDialog.setCancelCallback(callback);
        }

        if (!saveDialog.isShowing()) {
            saveDialog.show();
        }

        saveDialog.updateProgress(0);
    }

    /**
     * Runs when the user cancels the save dialog. Setting the flag makes saveVideo's render loop
     * exit after its current frame and report fail.
     */
    class CancelCallbackImpl implements SavingDialog.OnCancelListener
    {
        @Override
        public void onCancel()
        {
            shouldSave = true;
        }
    }


    /**
     * Only the base layer, index 0, gets the delegate. For an asset id, a bitmap in the config map
     * wins. Otherwise it uses the video frame at the drawable's progress times maxVideoDuration,
     * so a progress of 0.5 with 6000 ms asks for the 3000 ms frame. It returns null when neither
     * map has the id or the video's frameHandle is 0.
     */
    private void setImageDelegate(final DynamicConfigInfo dynamicConfigInfo, final List<DynamicLayer> lottieSaveLayerList,
            final long maxVideoDuration)
    {
        if (dynamicConfigInfo == null || lottieSaveLayerList == null || lottieSaveLayerList.isEmpty()) {
            BZLogUtil.e(TAG, "null==dynamicConfigInfo||null==lottieSaveLayerList||lottieSaveLayerList.isEmpty()");
            return;
        }

        final DynamicLayer baseLayer = lottieSaveLayerList.get(0);
        final LottieDrawable lottieDrawable = baseLayer.getDrawable();
        if (lottieDrawable == null) {
            return;
        }
        lottieDrawable.setImageAssetDelegate(new ImageAssetDelegate()
        {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset)
            {
                if (asset == null || asset.getId() == null) {
                    BZLogUtil.e(TAG, "null==asset||null==asset.getId()");
                    return null;
                }

                Bitmap bitmap = null;
                HashMap<String, Bitmap> bitmapInfoHashMap = dynamicConfigInfo.getBitmaps();

                if (null != bitmapInfoHashMap && bitmapInfoHashMap.containsKey(asset.getId())) {
                    return bitmapInfoHashMap.get(asset.getId());
                }

                HashMap<String, PlayerItem> hashMap = dynamicConfigInfo.getPlayerItems();

                if (null != hashMap && hashMap.containsKey(asset.getId())) {
                    PlayerItem playerItem = hashMap.get(asset.getId());

                    if (null != playerItem && 0 != playerItem.frameHandle) {
                        long timeStamp = (long) (lottieDrawable.getProgress() * maxVideoDuration);
                        bitmap = VideoFrameGetterUtil.getVideoFrame4Bitmap(playerItem.frameHandle, timeStamp);
                        if (null != bitmap) {
                            // The frame is copied before any crop. Cropping only applies when both
                            // crop sizes are positive, and uses cropX and cropY as the top-left
                            // corner.
                            bitmap = Bitmap.createBitmap(bitmap);
                            if (playerItem.cropWidth > 0 && playerItem.cropHeight > 0) {
                                if (null != bitmap) {
                                    bitmap = Bitmap.createBitmap(bitmap, playerItem.cropX, playerItem.cropY, playerItem.cropWidth,
                                            playerItem.cropHeight);
                                }

                            }
                        }
                    }

                }

                return bitmap;
            }
        });

    }

    /**
     * Reads free bytes on external storage as free blocks times block size. For example, 1,000,000
     * blocks of 4096 bytes give 4,096,000,000 bytes. The long getters are used from JELLY_BEAN_MR2
     * on; older devices use the int getters.
     */
    private long getSdAvailableSize()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize, availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    /**
     * Returns the largest of minDuration and each layer's composition duration in milliseconds.
     * Layers without a composition are skipped. For example, a 5000 ms video with compositions of
     * 3000 and 8000 ms gives 8000.
     */
    private long computeMaxDuration(List<DynamicLayer> lottieSaveLayers, long minDuration)
    {
        long maxVideoDuration = minDuration;
        if (lottieSaveLayers == null || lottieSaveLayers.isEmpty()) {
            return maxVideoDuration;
        }

        for (DynamicLayer layer : lottieSaveLayers) {
            LottieComposition composition = layer.getComposition();
            if (composition == null) {
                continue;
            }

            if (composition.getDuration() > maxVideoDuration) {
                maxVideoDuration = (long) composition.getDuration();
            }
        }

        return maxVideoDuration;
    }

    /**
     * Returns the base layer at index 0, followed by one layer for each config that loads. A path
     * that starts with "/" is read from the file system; any other path is read from assets. A
     * base that fails to load returns null, while a layer that fails is just skipped. Only the
     * base layer gets a bitmap and canvas, and all layers are later drawn onto that canvas.
     */
    private List<DynamicLayer> buildLayers(Context context, DynamicConfigInfo dynamicConfigInfo, int videoWidth)
    {
        if (context == null || dynamicConfigInfo == null || dynamicConfigInfo.getMainJsonPath() == null) {
            BZLogUtil.d(TAG,
                    "null==context||null == dynamicConfigInfo || null == dynamicConfigInfo.getMainJsonPath()");
            return null;
        }
        List<DynamicLayer> list = new ArrayList<>();
        LottieDrawable baseLottieDrawable = new LottieDrawable();
        String lottieJsonPath = dynamicConfigInfo.getMainJsonPath();
        LottieResult<LottieComposition> baseComposition = null;

        if (lottieJsonPath == null) {
            BZLogUtil.e(TAG, "null==lottieJsonPath");
            return null;
        }

        if (lottieJsonPath.startsWith("/")) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(lottieJsonPath);
                baseComposition = LottieCompositionFactory.fromJsonInputStreamSync(initialized, fileInputStream, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            baseComposition = LottieCompositionFactory.fromAssetSync(activity.getBaseContext(), lottieJsonPath, initialized);
        }

        if (null == baseComposition || null == baseComposition.getValue()) {
            BZLogUtil.e(TAG, "null == lottieResult || null == lottieResult.getValue()");
            return null;
        }

        baseLottieDrawable.setComposition(baseComposition.getValue());
        // Images are taken from an "images" folder next to the JSON. For example,
        // "/x/tpl/data.json" gives "/x/tpl/images".
        String resPath = lottieJsonPath.substring(0, lottieJsonPath.lastIndexOf("/")) + "/images";
        baseLottieDrawable.setImagesAssetsFolder(resPath, initialized);
        DynamicLayer baseLayer = new DynamicLayer();
        baseLayer.setDrawable(baseLottieDrawable);
        baseLayer.setComposition(baseComposition.getValue());
        baseLottieDrawable.setContext(context);
        Rect baseRect = baseComposition.getValue().getBounds();
        // Scales the composition so its width equals the video width. For a 540-pixel-wide
        // composition and 1080 video width, wScale is 0.5 and scale is 2. A 540x960 composition
        // then gets a 1080x1920 bitmap.
        float wScale = baseRect.width() * 1.0f / videoWidth;
        float scale = 1.0f / wScale;
        baseLottieDrawable.setScale(scale);
        Bitmap baseBitmap = Bitmap.createBitmap((int) (baseRect.width() / wScale), (int) (baseRect.height() / wScale), Bitmap.Config.ARGB_8888);
        Canvas baseCanvas = new Canvas(baseBitmap);
        baseLayer.setBitmap(baseBitmap);
        baseLayer.setCanvas(baseCanvas);
        list.add(baseLayer);

        List<LayerConfig> layerConfigs = dynamicConfigInfo.getLayerConfigs();
        if (layerConfigs != null && !layerConfigs.isEmpty()) {

            for (final LayerConfig config : layerConfigs) {
                if (config.getJsonPath() == null) {
                    continue;
                }
                LottieResult<LottieComposition> layerComposition = null;
                if (config.getJsonPath().startsWith("/")) {
                    FileInputStream layerStream = null;
                    try {
                        layerStream = new FileInputStream(config.getJsonPath());
                        layerComposition = LottieCompositionFactory.fromJsonInputStreamSync(initialized, layerStream, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    layerComposition = LottieCompositionFactory.fromAssetSync(activity.getBaseContext(), config.getJsonPath(), initialized);
                }
                if (null == layerComposition || null == layerComposition.getValue()) {
                    BZLogUtil.e(TAG, "null == lottieResult || null == lottieResult.getValue()");
                    continue;
                }

                LottieDrawable layerDrawable = new LottieDrawable();
                // Overlay layers use the base scale, not one from their own bounds, so they line
                // up on the shared base canvas.
                layerDrawable.setScale(scale);
                layerDrawable.setComposition(layerComposition.getValue());
                // When the layer has StickContent, text is drawn by it and true is returned.
                // Returning false leaves text drawing to Lottie.
                layerDrawable.setTextDrawDelegate(new LottieDrawable.TextDrawDelegate()
                {
                    @Override
                    public boolean onDraw(String text, Canvas canvas, DocumentData documentData, int currentSize, int lastSize)
                    {
                        if (config.getStickContent() != null) {
                            StickContent stickContent = config.getStickContent();
                            stickContent.setTypeIndex(currentSize);
                            stickContent.drawText(canvas, documentData, currentSize, lastSize);
                            return true;
                        }
                        return false;
                    }
                });
                // Fonts are loaded from assets at font/<fontName>/typeface.otf or typeface.ttf, as
                // FontUtils.isOtf decides. Any load error falls back to Typeface.DEFAULT.
                layerDrawable.setFontAssetDelegate(new FontAssetDelegate()
                {
                    @Override
                    public Typeface fetchFont(String fontFamily, String fontName)
                    {

                        try {
                            Typeface typeface = null;
                            String fontType = FontUtils.isOtf(fontName)
                                    ? "typeface.otf"
                                    : "typeface.ttf";
                            typeface = Typeface.createFromAsset(context.getAssets(), "font/" + fontName + File.separator + fontType);
                            return typeface;
                        } catch (Exception e) {
                            BZLogUtil.e(TAG, e);
                            return Typeface.DEFAULT;
                        }
                    }
                });

                TextDelegate textDelegate = new TextDelegate(layerDrawable);
                // The text override is set only when both text and font are present. The
                // TextDelegate is attached either way.
                if (config.getText() != null && config.getFont() != null) {
                    textDelegate.setText(config.getText(), config.getFont());
                }
                layerDrawable.setTextDelegate(textDelegate);

                if (config.getMatrix() != null) {
                    layerDrawable.setMatrix(config.getMatrix());
                }

                DynamicLayer layer = new DynamicLayer();
                layer.setDrawable(layerDrawable);
                layer.setComposition(layerComposition.getValue());
                layerDrawable.setContext(context);
                list.add(layer);
            }

        }

        return list;
    }

    /**
     * Called once per output frame with that frame's timestamp. Each video's map key must match an
     * image asset id in the base composition. Videos with no info, handle 0, empty frames or no
     * matching sized asset are skipped.
     */
    private void updateVideoFrames(HashMap<String, PlayerItem> videoInfoHashMap, DynamicLayer baseLayer,
            long lastFrameTimeStamp)
    {
        if (videoInfoHashMap == null || videoInfoHashMap.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, PlayerItem>> iter = videoInfoHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, PlayerItem> entry = iter.next();
            PlayerItem playerItem = entry.getValue();
            String key = entry.getKey();
            if (playerItem.videoInfo == null || 0 == playerItem.frameHandle) {
                continue;
            }

            Bitmap videoFrame = VideoFrameGetterUtil.getVideoFrame4Bitmap(playerItem.frameHandle, lastFrameTimeStamp);
            if (videoFrame == null || videoFrame.getWidth() <= 0 || videoFrame.getHeight() <= 0) {
                continue;
            }

            if (null == baseLayer.getComposition()) {
                continue;
            }

            Map<String, LottieImageAsset> lottieImageAssetMap = baseLayer.getComposition().getImages();
            if (lottieImageAssetMap == null || lottieImageAssetMap.isEmpty()) {
                continue;
            }
            LottieImageAsset lottieImageAsset = lottieImageAssetMap.get(key);
            if (lottieImageAsset == null || lottieImageAsset.getWidth() <= 0 || lottieImageAsset.getHeight() <= 0) {
                continue;
            }

            // With a video matrix, the frame is drawn through the matrix onto a white canvas of
            // the dynamic view size, then scaled to fill the asset's size. The bitmaps, canvases
            // and paint are created on first use and reused on later frames through the
            // PlayerItem.
            if (playerItem.videoInfo.getVideoMatrix() != null) {
                if (playerItem.getFrameBitmap() == null) {
                    playerItem.setFrameBitmap(Bitmap.createBitmap(playerItem.videoInfo.getDynamicViewWidth(),
                            playerItem.videoInfo.getDynamicViewHeight(), Bitmap.Config.ARGB_8888));
                }
                if (playerItem.getTargetBitmap() == null) {
                    playerItem.setTargetBitmap(Bitmap.createBitmap(lottieImageAsset.getWidth(), lottieImageAsset.getHeight(), Bitmap.Config.ARGB_8888));
                }

                if (playerItem.getPaint() == null) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setAntiAlias(true);
                    playerItem.setPaint(paint);
                }

                if (playerItem.getFrameCanvas() == null) {
                    playerItem.setFrameCanvas(new Canvas(playerItem.getFrameBitmap()));
                }
                if (playerItem.getTargetCanvas() == null) {
                    playerItem.setTargetCanvas(new Canvas(playerItem.getTargetBitmap()));
                }

                Canvas frameCanvas = playerItem.getFrameCanvas();
                PaintFlagsDrawFilter pdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                frameCanvas.setDrawFilter(pdf);
                frameCanvas.drawColor(Color.WHITE);
                Paint paint = playerItem.getPaint();
                frameCanvas.drawBitmap(videoFrame, playerItem.videoInfo.getVideoMatrix(), paint);
                Canvas targetCanvas = playerItem.getTargetCanvas();
                targetCanvas.setDrawFilter(pdf);
                targetCanvas.drawColor(Color.WHITE);
                targetCanvas.drawBitmap(playerItem.getFrameBitmap(), new Rect(0, 0, playerItem.getFrameBitmap().getWidth(),
                        playerItem.getFrameBitmap().getHeight()), new Rect(0, 0, playerItem.getTargetBitmap().getWidth(),
                        playerItem.getTargetBitmap().getHeight()), paint);
                baseLayer.getDrawable().updateBitmap(key, playerItem.getTargetBitmap());
            } else {
                baseLayer.getDrawable().updateBitmap(key, videoFrame);
            }

        }
    }


    /**
     * Does all its work on a new maximum-priority thread. GL context setup, rendering and
     * recording all run on that thread, so the GL calls must stay there. outListener is always
     * called from that thread, never from the UI thread. A null context, config or output path
     * fails at once, before the thread starts.
     */
    private void saveVideo(final Context context, final DynamicConfigInfo dynamicConfigInfo, final String outputPath, final int videoWidth, final Bitmap wBitmap, final BZMedia.OnActionListener outListener)
    {

        if (context == null || dynamicConfigInfo == null || null == outputPath) {
            BZLogUtil.e(TAG, "null==context||null == dynamicConfigInfo || null == outputPath ");
            if (outListener != null) {
                outListener.fail();
            }
            return;
        }

        BZLogUtil.d(TAG, "startSave outPath=" + outputPath + " videoWidth=" + videoWidth);
        // 开线程开始export
        Thread saveThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                List<String> audioList = new ArrayList<>();
                long videoMaxDuration = 0;
                HashMap<String, PlayerItem> videoInfoHashMap = dynamicConfigInfo.getPlayerItems();
                if (videoInfoHashMap != null && !videoInfoHashMap.isEmpty()) {

                    Iterator<Map.Entry<String, PlayerItem>> iter = videoInfoHashMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, PlayerItem> entry = iter.next();
                        PlayerItem playerItem = entry.getValue();
                        VideoInfo videoInfo = playerItem.videoInfo;
                        String videoPath = null;
                        if (videoInfo != null) {
                            videoPath = videoInfo.getVideoPath();

                            // Source priority: transPath beats clipPath, which beats videoPath.
                            // Videos not marked mute add that path to the audio list.
                            if (videoInfo.getClipPath() != null) {
                                videoPath = videoInfo.getClipPath();
                            }
                            if (videoInfo.getTransPath() != null) {
                                videoPath = videoInfo.getTransPath();
                            }

                            if (TextUtils.isEmpty(videoPath)) {
                                BZLogUtil.e(TAG, entry.getKey() + " TextUtils.isEmpty(videoPath)");
                                continue;
                            }
                            if (!videoInfo.isMute()) {
                                audioList.add(videoPath);
                            }
                        }

                        if (null == videoPath) {
                            BZLogUtil.d(TAG, "startSave null==videoPath");
                            continue;
                        }

                        long videoDuration = BZMedia.getMediaDuration(videoPath);

                        videoMaxDuration = videoDuration > videoMaxDuration ? videoDuration : videoMaxDuration;
                        // Opens a frame getter for each usable video and stores its handle on the
                        // PlayerItem. The image delegate and updateVideoFrames treat a handle of 0
                        // as not open. The second argument is true when hardware decoding is not
                        // available.
                        playerItem.frameHandle = VideoFrameGetterUtil.init(videoPath, !BZDeviceUtils.hardDecoderEnable());

                    }
                }

                String[] audioArray = null;
                if (!audioList.isEmpty()) {
                    audioArray = new String[audioList.size()];
                    audioList.toArray(audioArray);
                }

                BZLogUtil.d(TAG, "videoMaxDuration=" + videoMaxDuration);

                // 对每一层LottieDrawable 进行赋值

                final List<DynamicLayer> lottieSaveLayerList = buildLayers(context, dynamicConfigInfo, videoWidth);

                if (lottieSaveLayerList == null || lottieSaveLayerList.isEmpty()) {
                    BZLogUtil.e(TAG, "null==lottieSaveLayerList||lottieSaveLayerList.isEmpty()");
                    if (outListener != null) {
                        outListener.fail();
                    }
                    return;
                }
                // The export length is the longest video or composition.
                long maxDuration = computeMaxDuration(lottieSaveLayerList, videoMaxDuration);

                BZLogUtil.d(TAG, "final maxDuration=" + maxDuration);

                // 设置图片代理
                setImageDelegate(dynamicConfigInfo, lottieSaveLayerList, maxDuration);

                DynamicLayer baseLayer = lottieSaveLayerList.get(0);
                Canvas baseCanvas = baseLayer.getCanvas();
                PaintFlagsDrawFilter pdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                baseCanvas.setDrawFilter(pdf);

                // Height keeps the base bitmap's aspect ratio. Both sides are then rounded down to
                // a multiple of 8. For example, 1085 becomes 1080 and 1929 becomes 1928.
                int height = videoWidth * baseLayer.getBitmap().getHeight() / baseLayer.getBitmap().getWidth();

                //需要8个字节对齐.
                int width = videoWidth / 8 * 8;
                height = height / 8 * 8;

                long contextId = BZMedia.initGLContext(width, height);
                VideoRecordParams videoRecordParams = new VideoRecordParams();
                videoRecordParams.setSrcWidth(width);
                videoRecordParams.setSrcHeight(height);
                videoRecordParams.setTargetWidth(width);
                videoRecordParams.setTargetHeight(height);
                videoRecordParams.setVideoRotate(0);
                videoRecordParams.setVideoRate(30);
                videoRecordParams.setNeedFlipVertical(false);
                // Frames go to the recorder as GL textures at 30 fps with no audio track. Audio is
                // added later by the muxing steps.
                videoRecordParams.setPixelFormat(BZMedia.PixelFormat.TEXTURE.ordinal());
                videoRecordParams.setHasAudio(false);
                videoRecordParams.setAllFrameIsKey(false);
                videoRecordParams.setSynEncode(true);
                File outPath = new File(outputPath);
                if (!outPath.exists()) {
                    outPath.getParentFile().mkdir();
                }
                // Frames are recorded to a unique temp file in the app's files folder. It is moved
                // or deleted after muxing or after a cancel.
                String tempPath = context.getFilesDir().getAbsolutePath();
                String savingFile = tempPath + "/" + "temp" + "_" + System.nanoTime() + ".mp4";
                videoRecordParams.setOutput_path(savingFile);

                VideoRecorder videoRecorder = new VideoRecorder();
                long recorder = videoRecorder.initVideoRecorder();

                videoRecorder.startRecord(recorder, videoRecordParams);
                FrameBufferUtil frameBufferUtil = new FrameBufferUtil(width, height);

                BaseProgram baseProgram = new BaseProgram(true);

                long currentSize = 0;
                // 视频时长按毫秒计算
                float saveProgress = 0f;
                Bitmap targetBitmap = null;
                int targetWidth = 0;

                // Draws the watermark once onto a transparent frame-sized bitmap and uploads it as
                // a texture. It is centered horizontally, with its bottom 12dp above the frame
                // bottom; for a 1080-wide frame and a 200-wide watermark, x is 440. targetWidth
                // holds that texture id, or 0 when there is no watermark.
                if (wBitmap != null) {
                    targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas frameCanvas = new Canvas(targetBitmap);
                    frameCanvas.drawBitmap(wBitmap, (width - wBitmap.getWidth()) / 2,
                            height - wBitmap.getHeight() - ThreadUtils.dp2px(context, 12f), null);
                    targetWidth = BZOpenGlUtils.loadTexture(targetBitmap);
                }

                // Each pass renders one frame at currentSize times 33.333332 ms. The loop stops
                // once the timestamp passes maxDuration or cancel sets shouldSave. With
                // maxDuration 3000, frame 90 lands at 2999 ms and is drawn, while frame 91 lands
                // at 3033 ms and ends the loop, giving 91 frames.
                do {
                    long lastFrameTimeStamp = (long) (currentSize * 33.333332f);
                    float rate = lastFrameTimeStamp * 1.0f / maxDuration;
                    if (rate > 1.0f) {
                        break;
                    }
                    currentSize++;
                    updateVideoFrames(videoInfoHashMap, baseLayer, lastFrameTimeStamp);

                    GLES20.glViewport(0, 0, width, height);

                    frameBufferUtil.bindFrameBuffer();
                    // Clears the framebuffer to white and blends with ONE, ONE_MINUS_SRC_ALPHA,
                    // which treats the uploaded layer bitmap as premultiplied alpha.
                    GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                    GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
                    // 设置背景重叠模式
                    GLES10.glEnable(GLES10.GL_BLEND);
                    // 设置背景混合模式
                    GLES20.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

                    baseLayer.getCanvas().drawColor(Color.WHITE);

                    for (DynamicLayer layer : lottieSaveLayerList) {
                        LottieDrawable lottieDrawable = layer.getDrawable();

                        // 计算progress
                        float curProgress = 0;
                        // With looping, each layer wraps on its own duration. For example, t of
                        // 2500 ms with a 2000 ms layer gives 0.25. Without looping, that gives
                        // 1.25, which is clamped to 1 so the layer holds its last frame.
                        if (dynamicConfigInfo.isLooping()) {
                            curProgress = lastFrameTimeStamp % (long) lottieDrawable.getComposition().getDuration() * 1.0f
                                    / (lottieDrawable.getComposition().getDuration());
                        } else {
                            curProgress = lastFrameTimeStamp * 1.0f / (lottieDrawable.getComposition().getDuration());
                        }

                        if (curProgress >= 1) {
                            curProgress = 1;
                        }
                        lottieDrawable.setProgress(curProgress);
                        lottieDrawable.draw(baseLayer.getCanvas());
                    }
                    // The Canvas-drawn base bitmap is uploaded as a new texture every frame. It is
                    // deleted right after drawing so textures do not pile up.
                    int layerId = BZOpenGlUtils.loadTexture(baseLayer.getBitmap());
                    baseProgram.draw(layerId);

                    GLES20.glDeleteTextures(1, new int[]{layerId}, 0);

                    if (wBitmap != null) {
                        baseProgram.draw(targetWidth);
                    }

                    frameBufferUtil.unbindFrameBuffer();
                    videoRecorder.updateTexture(recorder, frameBufferUtil.getFrameBufferTextureID(), -1);

                    String backgroundMusicPath = dynamicConfigInfo.getMusicPath();
                    // Weights render progress by the post-steps still to come. It uses 1.0 when
                    // there is no video audio and no music, 0.8 when there are both, and 0.9 when
                    // there is only one. Mixing then adds up to 0.1 more from the final render
                    // progress, and background music maps to the range 0.9 to 1.0.
                    saveProgress = rate * (audioList.size() == 0 && (TextUtils.isEmpty(backgroundMusicPath) || MusicItem.MUSIC_NONE.equals(backgroundMusicPath))
                            ? 1.0f
                            : (audioList.size() > 0 && !TextUtils.isEmpty(backgroundMusicPath) && !MusicItem.MUSIC_NONE.equals(backgroundMusicPath)
                                    ? 0.8f
                                    : 0.9f));
                    if (outListener != null) {
                        outListener.progress(saveProgress);
                    }
                } while (!shouldSave);

                // The recorder is stopped and released before the frame getters and GL objects.
                // The EGL context is released last, after the textures, framebuffer and program
                // that belong to it.
                videoRecorder.setStopRecordFlag(recorder);
                videoRecorder.stopRecord(recorder);
                videoRecorder.releaseRecorder(recorder);

                // 释放掉PlayInfo
                if (videoInfoHashMap != null) {
                    Iterator<Map.Entry<String, PlayerItem>> iter = videoInfoHashMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, PlayerItem> entry = iter.next();
                        PlayerItem playerItem = entry.getValue();
                        // Each handle is reset to 0 after release, so a later export reopens it
                        // and the image delegate ignores it meanwhile.
                        VideoFrameGetterUtil.release(playerItem.frameHandle);
                        playerItem.frameHandle = 0;
                    }
                }

                for (DynamicLayer layer : lottieSaveLayerList) {
                    LottieDrawable lottieDrawable = layer.getDrawable();
                    lottieDrawable.clearComposition();
                }

                if (baseLayer.getBitmap() != null && !baseLayer.getBitmap().isRecycled()) {
                    baseLayer.getBitmap().recycle();
                    baseLayer.setBitmap(null);
                }

                if (targetBitmap != null && !targetBitmap.isRecycled()) {
                    targetBitmap.recycle();
                }
                GLES20.glDeleteTextures(1, new int[]{targetWidth}, 0);

                frameBufferUtil.release();
                baseProgram.release();
                BZMedia.releaseEGLContext(contextId);
                if (!shouldSave) {
                    BZLogUtil.d(TAG, "start mixAudios2Video");
                    float finalSaveProgress = saveProgress;
                    String finalSavingFile = savingFile;
                    String finalAbsolutePath = tempPath;
                    // Mixes the video audio into the silent temp recording and writes outputPath.
                    // A non-negative result keeps that output and deletes the temp. A negative
                    // result copies the silent temp to outputPath instead, so a file is still
                    // written.
                    if (BZMedia.mixAudios2Video(outputPath, savingFile, audioArray, new BZMedia.OnActionListener()
                    {
                        @Override
                        public void progress(float progress)
                        {
                            if (outListener != null) {
                                outListener.progress(finalSaveProgress + progress * 0.1f);
                            }
                        }

                        @Override
                        public void success()
                        {
                            BZLogUtil.d(TAG, "mixAudios2Video success");
                        }

                        @Override
                        public void fail()
                        {
                            BZLogUtil.e(TAG, "mixAudios2Video fail");
                        }
                    }) >= 0) {
                        BZFileUtils.deleteFile(finalSavingFile);
                    } else {
                        BZFileUtils.deleteFile(outputPath);
                        BZFileUtils.fileCopy(finalSavingFile, outputPath);
                        BZFileUtils.deleteFile(finalSavingFile);
                    }

                    String backgroundMusicPath = dynamicConfigInfo.getMusicPath();
                    // Background music is added only when a path is set and it is not MUSIC_NONE.
                    // It is written to another temp file, which replaces outputPath only when the
                    // call returns a non-negative value.
                    if (!TextUtils.isEmpty(backgroundMusicPath) && !MusicItem.MUSIC_NONE.equals(backgroundMusicPath)) {
                        Log.d(TAG, "backgroundMusicPath = " + backgroundMusicPath);
                        String audioPath = BZAssetsFileManager.getFinalPath(context, backgroundMusicPath);
                        String savingFileBackGround = finalAbsolutePath + "/" + "bgm" + "_" + System.nanoTime() + ".mp4";
                        if (BZMedia.addBackgroundMusic(outputPath, savingFileBackGround, audioPath, 1.0f, 1.0f, new BZMedia.OnActionListener()
                        {
                            @Override
                            public void success()
                            {
                                BZLogUtil.d(TAG, "addBackgroundMusic success");
                            }

                            @Override
                            public void fail()
                            {
                                BZLogUtil.e(TAG, "addBackgroundMusic fail");
                            }

                            @Override
                            public void progress(float progress)
                            {
                                if (outListener != null) {
                                    outListener.progress(progress * 0.1f + 0.9f);
                                }
                            }
                        }) >= 0) {
                            BZFileUtils.deleteFile(outputPath);
                            BZFileUtils.fileCopy(savingFileBackGround, outputPath);
                            BZFileUtils.deleteFile(savingFileBackGround);
                        }

                    }

                    // success is reported even when either audio step returned a negative value.
                    // Only a cancel during rendering leads to fail here.
                    if (outListener != null) {
                        outListener.success();
                    }
                    BZLogUtil.d(TAG, "save Finish");
                } else {
                    // After a cancel, the partial recording is deleted and nothing is written to
                    // outputPath.
                    BZFileUtils.deleteFile(savingFile);
                    if (outListener != null) {
                        outListener.fail();
                    }
                }
            }
        });
        saveThread.setPriority(Thread.MAX_PRIORITY);
        saveThread.start();
    }
}
