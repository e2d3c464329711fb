package com.cydelor.storyart.dynamic;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.TextDelegate;
import com.cydelor.common.utils.GsonUtil;
import com.cydelor.mvengine.SlidePlayerView;
import com.cydelor.slideplayerdemo.bean.SlideImageInfo;
import com.cydelor.slideplayerdemo.bean.SlideResInfo;
import com.cydelor.slideplayerdemo.bean.SlideTextInfo;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.storyart.R;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.bean.StaticModelConfig;
import com.cydelor.storyart.bean.TemplateConfigBean;
import com.cydelor.storyart.common.bean.ex.Compose;
import com.cydelor.storyart.common.bean.ex.ComposeConverter;
import com.cydelor.storyart.common.bean.ex.LottieInfo;
import com.cydelor.storyart.common.bean.ex.ResInfoParser;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.common.media.FontUtils;
import com.cydelor.storyart.common.media.Logger;
import com.cydelor.storyart.databinding.SlidePlayerLottieBinding;
import com.cydelor.storyart.m.TemplateConfigParser;
import com.cydelor.storyart.music.MusicPlayer;
import com.cydelor.storyart.text.TextInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * The dynamic template player view. It plays one saved animated story: the template's slide player
 * with the story's photos, one Lottie view per text over it (`<template>/<keyPath>/data_a.json`
 * showing the story's text) and the story's background music, all looping. Its static part is what
 * StoryEditSaver's video save calls: the template folder's resources and composition, and the
 * user's texts over them.
 */
public class SlidePlayerViewForStoryContainer extends FrameLayout {
    public static final Companion Companion = new Companion();

    private final SlidePlayerLottieBinding binding;
    private final MusicPlayer musicPlayer;

    public SlidePlayerViewForStoryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = new SlidePlayerLottieBinding(null,
                LayoutInflater.from(context).inflate(R.layout.layout_slideplayer_story_container, this, false));
        addView(binding.getRoot());
        musicPlayer = new MusicPlayer(context);
    }

    /**
     * Reads the story folder's template_config.json and plays it. False when the folder holds no
     * animated story or its template has no readable data.json.
     */
    public boolean setStory(File dir) {
        String json = FileUtils.readFile(getContext(), new File(dir, "template_config.json").getPath());
        // The same JSON is read twice: as TemplateConfigBean for the dynamic flag and music, and
        // as StaticModelConfig for the root and elements.
        TemplateConfigBean bean = TemplateConfigParser.parseTemplateConfig(json);
        StaticModelConfig config = GsonUtil.fromJson(json, StaticModelConfig.class);
        if (bean == null || !bean.getIs_dynamic_template() || config == null || config.getRootPath() == null) {
            return false;
        }
        // One absolute root serves the player and every text's file path.
        String root = new File(config.getRootPath()).getAbsolutePath();
        LottieInfo lottieInfo = ComposeConverter.Companion.readJson(root, "data.json", LottieInfo.class);
        if (lottieInfo == null) {
            return false;
        }
        final SlidePlayerViewForStory player = binding.slidePlayerView;
        // Set before setStory, so a ready signal from the load is not missed.
        player.setOnPreparedListener(new SlidePlayerView.PreparedListener() {
            @Override
            public void onPrepared() {
                // Sent again once the player is ready, as it does with the texts.
                player.replaceImages();
            }

            @Override
            public void onFrame(FrameTime state) {
            }
        });
        // The images carry the story's photos; the compose is never null.
        player.setStory(root, Companion.parseResInfos(ResInfoParser.Companion, getContext(), config, lottieInfo),
                Companion.convertCompose(ComposeConverter.Companion, getContext(), config, lottieInfo));
        if (config.getElements() != null) {
            for (StaticElement element : config.getElements()) {
                addLottieText(root, element);
            }
        }
        // The background music loops with the animation.
        musicPlayer.play(bean.getBackgroundMusic(), true);
        return true;
    }

    private void addLottieText(String root, StaticElement element) {
        File file = new File(root, element.getKeyPath() + File.separator + "data_a.json");
        // Elements without a keyPath or a data_a.json file add no text.
        if (element.getKeyPath() == null || !file.isFile()) {
            return;
        }
        final LottieAnimationView view = new LottieAnimationView(getContext());
        view.setFontAssetDelegate(new FontAssetDelegate() {
            @Override
            public Typeface fetchFont(String fontFamily) {
                try {
                    // Fonts come from assets font/<family>/typeface.otf or .ttf. Any failure falls
                    // back to the default typeface, so a missing font still shows the text.
                    String name = FontUtils.isOtfFontName(fontFamily) ? "typeface.otf" : "typeface.ttf";
                    return Typeface.createFromAsset(getContext().getAssets(), "font/" + fontFamily + File.separator + name);
                } catch (Exception e) {
                    return Typeface.DEFAULT;
                }
            }
        });
        // The text layer's own text is its keyPath, as the video save keys it.
        TextDelegate textDelegate = new TextDelegate(view);
        // The layer text equal to the keyPath is replaced by the element's placeholder.
        textDelegate.setText(element.getKeyPath(), element.getPlaceHolder());
        view.setTextDelegate(textDelegate);
        view.setRepeatCount(LottieDrawable.INFINITE);
        try {
            // The composition loads asynchronously and starts looping once it arrives. An
            // unopenable file is only logged, leaving an empty view.
            LottieCompositionFactory.fromJsonInputStream(new FileInputStream(file), file.getPath()).addListener(composition -> {
                view.setComposition(composition);
                view.playAnimation();
            });
        } catch (FileNotFoundException e) {
            Logger.logError("StoryContainer", "text " + file + ": " + e);
        }
        // Views are added in element order, so later texts draw on top.
        binding.flImage.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void pause() {
        binding.slidePlayerView.pause();
        // Every child of flImage is cast to LottieAnimationView, so it must hold only these text
        // views.
        for (int i = 0; i < binding.flImage.getChildCount(); i++) {
            ((LottieAnimationView) binding.flImage.getChildAt(i)).pauseAnimation();
        }
        musicPlayer.pause();
    }

    public void resume() {
        binding.slidePlayerView.resume();
        for (int i = 0; i < binding.flImage.getChildCount(); i++) {
            ((LottieAnimationView) binding.flImage.getChildAt(i)).resumeAnimation();
        }
        musicPlayer.resume();
    }

    public void release() {
        // The views stay attached; only playback and music end.
        binding.slidePlayerView.stop();
        for (int i = 0; i < binding.flImage.getChildCount(); i++) {
            ((LottieAnimationView) binding.flImage.getChildAt(i)).cancelAnimation();
        }
        musicPlayer.release();
    }

    /** Writes each edited text into the template text layer whose source file its keyPath names. */
    public static void applyTextInfos(List<SlideResInfo> resInfos, List<TextInfo> textInfos) {
        // A text goes to every text layer whose source path contains its keyPath. When several
        // texts match one layer, the last one wins. Texts with no element or keyPath are skipped.
        for (SlideResInfo resInfo : resInfos) {
            if (!(resInfo instanceof SlideTextInfo)) {
                continue;
            }
            SlideTextInfo slideText = (SlideTextInfo) resInfo;
            for (TextInfo textInfo : textInfos) {
                String key = textInfo.element == null ? null : textInfo.element.getKeyPath();
                if (key != null && slideText.getSourcePath() != null && slideText.getSourcePath().contains(key)) {
                    slideText.setText(textInfo.text);
                }
            }
        }
    }

    /** The static editor adds no text layers of its own. */
    public static List<SlideTextInfo> toSlideTextInfos(List<TextInfo> textInfos) {
        // Always a new empty list; the argument is not read.
        return new ArrayList<>();
    }

    public static final class Companion {
        public Pair<List<SlideResInfo>, List<SlideTextInfo>> parseResInfos(ResInfoParser.Companion parser, Context context,
                                                                           StaticModelConfig config, LottieInfo lottieInfo) {
            Pair<List<SlideResInfo>, List<SlideTextInfo>> resInfos = parser.parseResInfo(context, config.getRootPath(), true);
            // Each image shows the photo the story put in its place (the element of the same
            // image id), when that file is there.
            for (SlideResInfo resInfo : resInfos.getFirst()) {
                if (!(resInfo instanceof SlideImageInfo) || config.getElements() == null) {
                    continue;
                }
                SlideImageInfo image = (SlideImageInfo) resInfo;
                for (StaticElement element : config.getElements()) {
                    String photo = element.getLocalImageTargetPath();
                    // A photo is used only when its file exists. If several elements share the
                    // image id, the last one with a file wins.
                    if (image.getImgId().equals(element.getImageId()) && photo != null && new File(photo).isFile()) {
                        image.setCurrentImgPath(photo);
                    }
                }
            }
            return resInfos;
        }

        public Compose convertCompose(ComposeConverter.Companion converter, Context context, StaticModelConfig config,
                                      LottieInfo lottieInfo) {
            Compose compose = converter.convert(context, config.getRootPath(), true);
            // Falls back to an empty Compose, so the player always gets one.
            return compose != null ? compose : new Compose();
        }
    }
}
