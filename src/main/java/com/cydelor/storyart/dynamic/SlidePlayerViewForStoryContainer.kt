package com.cydelor.storyart.dynamic

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.airbnb.lottie.FontAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.TextDelegate
import com.cydelor.common.utils.GsonUtil
import com.cydelor.slideplayerdemo.bean.SlideImageInfo
import com.cydelor.slideplayerdemo.bean.SlideResInfo
import com.cydelor.slideplayerdemo.bean.SlideTextInfo
import com.cydelor.slideplayersdk.bean.FrameTime
import com.cydelor.storyart.R
import com.cydelor.storyart.bean.StaticModelConfig
import com.cydelor.storyart.common.bean.ex.Compose
import com.cydelor.storyart.common.bean.ex.ComposeConverter
import com.cydelor.storyart.common.bean.ex.LottieInfo
import com.cydelor.storyart.common.bean.ex.ResInfoParser
import com.cydelor.storyart.common.media.FileUtils
import com.cydelor.storyart.common.media.Logger
import com.cydelor.storyart.databinding.SlidePlayerLottieBinding
import com.cydelor.storyart.m.TemplateConfigParser
import com.cydelor.storyart.music.MusicPlayer
import com.cydelor.storyart.common.media.FontUtils
import java.io.File
import java.io.FileInputStream

/**
 * Plays one saved animated story: the template's slide player with the story's photos, one Lottie
 * view per text over it (`<template>/<keyPath>/data_a.json` showing the story's text), and the
 * story's background music, all looping.
 */
class SlidePlayerViewForStoryContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val binding: SlidePlayerLottieBinding = SlidePlayerLottieBinding(null,
        LayoutInflater.from(context).inflate(R.layout.layout_slideplayer_story_container, this, false))
    private val musicPlayer = MusicPlayer(context)

    init {
        addView(binding.root)
    }

    /**
     * Reads the story folder's template_config.json and plays it. False when the folder holds no
     * animated story or its template has no readable data.json.
     */
    fun setStory(dir: File): Boolean {
        val json = FileUtils.readFile(context, File(dir, "template_config.json").path)
        val bean = TemplateConfigParser.parseTemplateConfig(json)
        val config = GsonUtil.fromJson(json, StaticModelConfig::class.java)
        if (bean == null || !bean.getIs_dynamic_template() || config?.rootPath == null) {
            return false
        }
        val root = File(config.rootPath).absolutePath
        val lottieInfo = ComposeConverter.readJson(root, "data.json", LottieInfo::class.java) ?: return false
        val resInfos = ResInfoParser.parseResInfos(context, config, lottieInfo)
        val compose = ComposeConverter.convertCompose(context, config, lottieInfo)
        binding.slidePlayerView.setOnPreparedListener(object : com.cydelor.mvengine.SlidePlayerView.PreparedListener {
            override fun onPrepared() {
                binding.slidePlayerView.replaceImages()
            }

            override fun onFrame(state: FrameTime) {
            }
        })
        binding.slidePlayerView.setStory(root, resInfos, compose)
        addLottieTexts(config, root)
        musicPlayer.play(bean.getBackgroundMusic(), true)
        return true
    }

    private fun addLottieTexts(config: StaticModelConfig, root: String) {
        for (element in config.elements.orEmpty()) {
            val keyPath = element.keyPath ?: continue
            val file = File(root, keyPath + File.separator + "data_a.json")
            if (!file.isFile) {
                continue
            }
            val view = LottieAnimationView(context)
            view.setFontAssetDelegate(object : FontAssetDelegate() {
                override fun fetchFont(fontFamily: String): Typeface {
                    return try {
                        val name = if (FontUtils.isOtfFontName(fontFamily)) "typeface.otf" else "typeface.ttf"
                        Typeface.createFromAsset(context.assets, "font/$fontFamily/$name")
                    } catch (e: Exception) {
                        Typeface.DEFAULT
                    }
                }
            })
            // The text layer's own text is its keyPath, as the video export keys it.
            val textDelegate = TextDelegate(view)
            textDelegate.setText(keyPath, element.placeHolder)
            view.setTextDelegate(textDelegate)
            view.repeatCount = LottieDrawable.INFINITE
            LottieCompositionFactory.fromJsonInputStream(FileInputStream(file), file.path).addListener { composition ->
                view.setComposition(composition)
                view.playAnimation()
            }.addFailureListener { Logger.logError("StoryContainer", "text $file: $it") }
            binding.flImage.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun pause() {
        binding.slidePlayerView.pause()
        forEachText { it.pauseAnimation() }
        musicPlayer.pause()
    }

    fun resume() {
        binding.slidePlayerView.resume()
        forEachText { it.resumeAnimation() }
        musicPlayer.resume()
    }

    fun release() {
        binding.slidePlayerView.stop()
        forEachText { it.cancelAnimation() }
        musicPlayer.release()
    }

    private fun forEachText(action: (LottieAnimationView) -> Unit) {
        for (i in 0 until binding.flImage.childCount) {
            action(binding.flImage.getChildAt(i) as LottieAnimationView)
        }
    }

    companion object {
        /**
         * The template's images and texts, each image showing the photo the story put in its
         * place (the element of the same image id), when that file is there.
         */
        fun ResInfoParser.Companion.parseResInfos(context: Context, config: StaticModelConfig,
                                                  lottieInfo: LottieInfo): Pair<List<SlideResInfo>, List<SlideTextInfo>> {
            val resInfos = ResInfoParser.parseResInfo(context, File(config.rootPath).absolutePath, true)
            for (info in resInfos.first) {
                if (info !is SlideImageInfo) {
                    continue
                }
                val element = config.elements.orEmpty().firstOrNull { it.imageId == info.imgId } ?: continue
                val photo = element.localImageTargetPath
                if (photo != null && File(photo).isFile) {
                    info.currentImgPath = photo
                }
            }
            return resInfos
        }

        /** The template folder's compose, else one of the data.json size. */
        fun ComposeConverter.Companion.convertCompose(context: Context, config: StaticModelConfig, lottieInfo: LottieInfo): Compose {
            return ComposeConverter.convert(context, File(config.rootPath).absolutePath, true)
                ?: Compose().apply { w = lottieInfo.w; h = lottieInfo.h }
        }
    }
}
