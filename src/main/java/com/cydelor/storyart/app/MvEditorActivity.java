package com.cydelor.storyart.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.mvengine.SlidePlayerView;
import com.cydelor.mvengine.bean.AnimationInfo;
import com.cydelor.mvengine.bean.LayersBean;
import com.cydelor.mvengine.bean.StaticElement;
import com.cydelor.slideplayerdemo.bean.SlideImageInfo;
import com.cydelor.slideplayersdk.audio.SlidePlayerEngine;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.storyart.app.databinding.MvEditorBinding;
import com.cydelor.storyart.app.databinding.MvEditorBindingImpl;
import com.cydelor.storyart.app.mv.MusicPanal;
import com.cydelor.storyart.app.vm.Status;
import com.cydelor.storyart.bean.MusicItem;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.bean.IntentKeys;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.common.utils.GsonUtil;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.m.StoryConstants;
import com.cydelor.storyart.resource.ApiManager;
import com.cydelor.storyart.resource.DownLoadType;
import com.cydelor.storyart.resource.DownloadListener;
import com.cydelor.storyart.room.AppDataBase;
import com.cydelor.storyart.room.StoryEntity;
import com.cydelor.watermark.WatermarkManager;
import com.syderia.WatermarkEditorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import instagramstory.maker.unfold.R;

/**
 * The MV editor. Extras: "key_mv_entry_info" (the template's CateBean) and, for a saved MV story,
 * "json_path" (its JSON). A template is played from its package folder (downloaded first when it
 * is not there); photos are replaced from the gallery, music is picked in the music panel, the
 * watermark shows as the setting says, and confirm exports an MP4 and saves the story to My
 * Stories.
 */
public class MvEditorActivity extends FragmentActivity implements MvEditorViewModel.Actions,
        MusicPanal.Listener, WatermarkEditorView.BehaviorAction {
    /**
     * The request codes tell onActivityResult which picker answered, so the two must stay
     * different.
     */
    static final int REQUEST_PHOTO = 0x231;
    static final int REQUEST_MUSIC = 0x232;

    private MvEditorBinding binding;
    private MvEditorViewModel viewModel;
    private CateBean entry;
    private AnimationInfo savedStory;
    private WatermarkEditorView watermarkEditor;
    private String musicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entry = (CateBean) getIntent().getSerializableExtra("key_mv_entry_info");
        String jsonPath = getIntent().getStringExtra("json_path");
        View root = getLayoutInflater().inflate(R.layout.activity_mv_editor, null);
        setContentView(root);
        // The binding is built by hand on the inflated root. setLifecycleOwner is what lets the
        // view model's LiveData values reach the layout.
        binding = new MvEditorBindingImpl(null, root);
        binding.setLifecycleOwner(this);
        viewModel = new ViewModelProvider(this).get(MvEditorViewModel.class);
        viewModel.setActions(this);
        binding.setViewModel(viewModel);
        // The confirm lock shows isLocked() as it was at creation. onConfirm checks isLocked()
        // again on every tap.
        viewModel.getShowMask().setValue(isLocked());
        binding.musicPanel.setViewModel(viewModel);
        binding.musicPanel.setListener(this);
        binding.adjustView.setOnPhotoSelectListener(index -> binding.cropTwoBtnLayout.setVisibility(View.VISIBLE));
        binding.changePhotoText.setOnClickListener(v -> pickPhoto());
        // postValue works from whatever thread the player calls back on. The buttons take clicks,
        // and play shows as started, only once the player is prepared.
        binding.previewView.setOnPreparedListener(new SlidePlayerView.PreparedListener() {
            @Override
            public void onPrepared() {
                viewModel.getClickable().postValue(true);
                viewModel.getStatus().postValue(Status.START);
            }

            @Override
            public void onFrame(FrameTime state) {
                binding.mvProgressView.post(() -> binding.mvProgressView.setProgress(state.progress));
            }
        });
        // The watermark editor exists only while the watermark setting is on. A null
        // watermarkEditor later means the export carries no watermark.
        if (WatermarkManager.getInstance().isWatermarkEnabled()) {
            watermarkEditor = new WatermarkEditorView(this);
            watermarkEditor.setBehaviorAction(this);
            binding.watermarkEditorLayout.addView(watermarkEditor);
        }

        // A saved story wins over the template. The template plays only when config.json is in its
        // package folder, else it is downloaded first. Without json_path the entry extra is
        // required, since entry.getId() is read.
        if (jsonPath != null) {
            savedStory = GsonUtil.fromJson(FileUtils.readFile(this, jsonPath), AnimationInfo.class);
            play(savedStory.getRootPath());
        } else if (new File(StoryConstants.getMvTemplatePath(this, entry.getId()), "config.json").exists()) {
            play(StoryConstants.getMvTemplateDir(this, entry.getId()));
        } else {
            download();
        }
    }

    private boolean isLocked() {
        // Only a template of tip type 1 is locked, and only for a non-VIP user. A null entry is
        // never locked.
        return entry != null && entry.getTipType() == 1 && !AppConfig.getInstance().isVip();
    }

    private void download() {
        binding.downloadLoadingLayout.setVisibility(View.VISIBLE);
        ApiManager.getInstance().downLoad(String.valueOf(entry.getId()), entry.getPackageUrl(),
                StoryConstants.getMvTemplatePath(this, entry.getId()), entry.getPackageSize(), DownLoadType._7Z,
                new DownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress) {
                        binding.downloadProgress.setProgress(progress);
                        binding.downloadProgressTip.setText(progress + "%");
                    }

                    @Override
                    public void onFinish(String localPath) {
                        runOnUiThread(() -> {
                            binding.downloadLoadingLayout.setVisibility(View.GONE);
                            play(StoryConstants.getMvTemplateDir(MvEditorActivity.this, entry.getId()));
                        });
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        // A failed download closes the screen, as there is nothing to play.
                        runOnUiThread(() -> {
                            Toast.makeText(MvEditorActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    }
                });
    }

    private void play(String dir) {
        binding.previewView.setDataSource(dir);
        if (savedStory != null) {
            // Every layer with a replace path goes to setMusic, so when several have one, the last
            // one is the music.
            for (LayersBean layer : savedStory.getLayers()) {
                if (!TextUtils.isEmpty(layer.getReplacePath())) {
                    setMusic(layer.getReplacePath());
                }
            }
            binding.previewView.getElements(); // built here, so the sync thread and the row's wait read one full list
            binding.previewView.syncElementsAsync(savedStory);
        }
        showPhotosOnceSynced();
    }

    /**
     * A reopened story's photos reach the player on syncElementsAsync's own thread, whose last step
     * hands the player the story's elements: the row waits for that.
     */
    private void showPhotosOnceSynced() {
        // This compares by reference: it polls every 40 ms until the player holds the saved
        // story's own element list. A template with no saved story shows its photos at once.
        if (savedStory != null && binding.previewView.getElements() != savedStory.getElements()) {
            binding.adjustView.postDelayed(this::showPhotosOnceSynced, 40);
        } else {
            showPhotos();
        }
    }

    private void showPhotos() {
        List<String> paths = new ArrayList<>();
        for (SlideImageInfo info : binding.previewView.getSlideImageInfos()) {
            paths.add(info.getCurrentImgPath());
        }
        binding.adjustView.setPhotos(paths);
    }

    private void setMusic(String path) {
        // The path is kept so the music panel opens at it and a cancelled panel can compare
        // against it. MUSIC_NONE is stored here as a path too.
        musicPath = path;
        binding.previewView.updateMusic(path);
        binding.musicPanel.showMusicName(new File(path).getName());
    }

    private void pickPhoto() {
        // setPackage limits ACTION_PICK to this app's own picker. Its answer comes back as
        // REQUEST_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*").setPackage(getPackageName());
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /** Puts the picked photo in the selected slot and hands the elements to the player. */
    void replacePhoto(String path) {
        int index = binding.adjustView.getSelectedIndex();
        List<SlideImageInfo> infos = binding.previewView.getSlideImageInfos();
        // No selected slot (-1), an index beyond the player's slides, or a missing file leaves
        // everything unchanged.
        if (index < 0 || index >= infos.size() || !new File(path).exists()) {
            return;
        }
        // Fresh elements in the player's (reverse) order; the player compares them with its own.
        ArrayList<StaticElement> elements = new ArrayList<>();
        // The list is built back to front. For example, with 3 slides and index 1 it holds [slide
        // 2, slide 1 with the new path, slide 0].
        for (int i = infos.size() - 1; i >= 0; i--) {
            StaticElement element = binding.previewView.toStaticElement(infos.get(i));
            if (i == index) {
                element.setLocalImageTargetPath(path);
            }
            elements.add(element);
        }
        binding.previewView.updateElements(elements);
        // The row is rebuilt from the player's slide infos, so it shows the new photo.
        showPhotos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a missing URI, or a URI with no file path changes nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = CommonFileUtil.getPathFromUri(this, data.getData());
        if (path == null) {
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            replacePhoto(path);
        } else if (requestCode == REQUEST_MUSIC) {
            setMusic(path);
        }
    }

    @Override
    public void onPlayToggle() {
        // The status is RESTART while paused and START while playing. RESTART is also the view
        // model's starting value.
        if (binding.previewView.isPlaying()) {
            binding.previewView.pause();
            viewModel.getStatus().setValue(Status.RESTART);
        } else {
            binding.previewView.resume();
            viewModel.getStatus().setValue(Status.START);
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onMusic() {
        binding.musicPanel.show(musicPath);
    }

    @Override
    public void onMusicSelected(MusicItem item) {
        // Local opens the system audio picker. None stores MUSIC_NONE. Any other item returns to
        // the template's own audio layer, and with no such layer nothing changes.
        if (MusicItem.MUSIC_LOCAL.equals(item.mMusicName)) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_MUSIC);
        } else if (MusicItem.MUSIC_NONE.equals(item.mMusicName)) {
            setMusic(MusicItem.MUSIC_NONE);
        } else {
            SlideInfo.SlideLayer audio = binding.previewView.getAudioLayer();
            if (audio != null) {
                setMusic(audio.getPath());
            }
        }
    }

    @Override
    public void onMusicPanelClosed(boolean confirmed, String openedWith) {
        SlideInfo.SlideLayer audio = binding.previewView.getAudioLayer();
        // A cancelled panel restores the music it opened with, or else the template's audio. For
        // example, if it opened with a.mp3 and b.mp3 was tried, cancel brings a.mp3 back. Nothing
        // is reset when that music is already current.
        String back = openedWith != null ? openedWith : audio != null ? audio.getPath() : null;
        if (!confirmed && back != null && !back.equals(musicPath)) {
            setMusic(back);
        }
    }

    @Override
    public void onCloseClicked() {
        // For a VIP, closing drops the watermark editor, so later exports carry no watermark.
        // Anyone else goes to the subscribe screen, and the watermark stays.
        if (AppConfig.getInstance().isVip()) {
            binding.watermarkEditorLayout.removeView(watermarkEditor);
            watermarkEditor = null;
        } else {
            Intent intent = new Intent();
            intent.setClassName(this, "com.cydelor.storyart.app.ExtendSubscribeActivity");
            intent.putExtra(IntentKeys.KEY_SUBSCRIBE_FROM, IntentKeys.VALUE_SUBSCRIBE_EDIT_WATERMARK);
            startActivity(intent);
        }
    }

    @Override
    public void onCloseShown() {
    }

    /** Exports the MP4 (with the watermark while it shows) and saves the story to My Stories. */
    @Override
    public void onConfirm() {
        // A locked template goes to the subscribe screen and nothing is exported.
        if (isLocked()) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.cydelor.storyart.app.ExtendSubscribeActivity");
            intent.putExtra(IntentKeys.KEY_SUBSCRIBE_FROM, IntentKeys.VALUE_SUBSCRIBE_RESOURCE);
            startActivity(intent);
            return;
        }
        binding.previewView.pause();
        // Buttons stay disabled during the export and come back on onFinish or onError.
        viewModel.getClickable().setValue(false);
        // The millisecond count names the folder, the MP4, the JSON and the thumbnail. saveStory
        // parses it back as the create time.
        final String name = String.valueOf(System.currentTimeMillis());
        final File storyDir = new File(MyStoryPaths.getStoryDirectory(), name);
        storyDir.mkdirs();
        final File video = new File(storyDir, name + ".mp4");
        // The watermark bitmap is passed only while the watermark editor is on screen.
        Bitmap watermark = watermarkEditor != null ? WatermarkManager.getInstance().getWatermarkBitmap() : null;
        binding.previewView.export(video.getPath(), watermark, new SlidePlayerEngine.Listener() {
            @Override
            public void onPrepared(SlidePlayerEngine engine, String videoId) {
            }

            @Override
            public void onStart(SlidePlayerEngine engine) {
            }

            @Override
            public void onFrame(SlidePlayerEngine engine, FrameTime time) {
            }

            @Override
            public void onPause(SlidePlayerEngine engine) {
            }

            @Override
            public void onProgress(SlidePlayerEngine engine, float progress) {
            }

            @Override
            public void onError(SlidePlayerEngine engine, int code, String msg) {
                // After an error nothing is saved, and the folder made above is left as it is.
                runOnUiThread(() -> viewModel.getClickable().setValue(true));
            }

            @Override
            public void onStateChanged(SlidePlayerEngine engine, int state) {
            }

            @Override
            public void onFinish(SlidePlayerEngine engine) {
                runOnUiThread(() -> {
                    // The save runs on the main thread because it reads the player view and shows
                    // a toast.
                    saveStory(storyDir, name);
                    viewModel.getClickable().setValue(true);
                });
            }

            @Override
            public void onRelease(SlidePlayerEngine engine) {
            }
        });
    }

    /** The story folder gets the MV JSON and a thumbnail, and My Stories a row (type 12). */
    void saveStory(File storyDir, String name) {
        String json = binding.previewView.buildMyStoryJson(storyDir.getPath(), false);
        // With no JSON there is no story file and no My Stories row. The exported MP4 stays in the
        // folder.
        if (json == null) {
            return;
        }
        File jsonFile = new File(storyDir, name + ".json");
        File thumb = new File(storyDir, name + "_thumb.jpg");
        try (FileOutputStream out = new FileOutputStream(jsonFile)) {
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            // A failed JSON write ends the save before any row is added.
            return;
        }
        List<SlideImageInfo> infos = binding.previewView.getSlideImageInfos();
        // The thumbnail is the first slide's current image. With no slides, or an image that does
        // not decode, no thumbnail file is written, but the row still records its path.
        Bitmap cover = infos.isEmpty() ? null : BitmapFactory.decodeFile(infos.get(0).getCurrentImgPath());
        if (cover != null) {
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException ignored) {
            }
        }
        StoryEntity story = new StoryEntity();
        story.path = jsonFile.getPath();
        story.shcutImagePath = thumb.getPath();
        story.setResourceType(12);
        story.setCreateTime(Long.parseLong(name));
        story.setCateBean(entry);
        AppDataBase.Companion.getInstance(getApplicationContext()).storyCltDao().insert(story);
        Toast.makeText(this, R.string.mv_saved_to_my_stories, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the screen is left. Playing again is only by the play toggle.
        binding.previewView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.previewView.stopPlayer();
        binding.previewView.stop();
    }
}
