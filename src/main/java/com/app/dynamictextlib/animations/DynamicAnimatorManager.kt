package com.app.dynamictextlib.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.animation.LinearInterpolator
import com.app.dynamictextlib.MediaInfoReader
import com.app.dynamictextlib.MediaTextInfo
import com.app.dynamictextlib.animations.model.AnimatorInfo
import com.app.dynamictextlib.animations.model.OneDynamicAnimation
import com.app.dynamictextlib.animations.model.TextInfo
import java.util.Locale
import java.util.Random

/**
 * Runs the animation of one animated text. Its timeline is the enter stage, then the continuous
 * stage for the remaining time (its animators repeat), then the out stage; ALWAYSTAY texts have
 * no out stage. drawContent draws the text of the static layout as the current stage's animators
 * set it at the current time. StaticElement holds the one its editor made for it.
 */
open class DynamicAnimatorManager(context: Context, private val mediaInfo: MediaTextInfo) {

    private val wholePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val drawPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val hasBackground: Boolean

    var staticLayout: StaticLayout? = null
        private set

    /** Wrap width of a layout built for the text: the reference width less the padding. */
    val defaultTextMaxWidth: Float
    val defaultLayoutAlign: Layout.Alignment
    /** Line spacing multiplier and extra spacing for the StaticLayout. */
    val defaultLineSpace: Float =
        if (mediaInfo.lineHeightMultiple > 0) mediaInfo.lineHeightMultiple else 1f
    val defaultTextSpace: Float = 0f
    val defaultTextAlign: String
        get() = mediaInfo.textGravity

    private var stage = AnimatorStageType.NONE
    private var stageTime = 0L
    private var totalAnimationTime = 0L
    private var autoRepeat = mediaInfo.loop_mode == LOOPMODE.INFINITE
    private var previewList = false
    private var startDelay = 0L
    private var refreshListener: Refreshable? = null
    private val attached = ArrayList<Refreshable>()
    private var globalAnimator: ValueAnimator? = null

    private val chars = ArrayList<TextInfo>()
    private val shuffledOrder = ArrayList<Int>()
    private val lineRects = ArrayList<RectF>()
    private val wordRects = ArrayList<RectF>()

    init {
        val metrics = context.resources.displayMetrics
        // Template sizes up to 1 are fractions of the reference width (half the screen, the
        // preview cell); larger ones are dp.
        val referenceWidth = metrics.widthPixels / 2f
        // A size that does not parse as a number falls back to 0.1 of the reference width.
        val size = mediaInfo.textFontSize.toFloatOrNull() ?: 0.1f
        // For example, on a 1080 px wide screen the reference is 540. Size 0.1 gives 54 px; size
        // 20 gives 60 px at density 3.
        wholePaint.textSize = if (size <= 1f) size * referenceWidth else size * metrics.density
        wholePaint.color = parseColor(mediaInfo.firstColor, Color.WHITE)
        wholePaint.letterSpacing = mediaInfo.kerningBonus
        wholePaint.typeface = loadTypeface(context, mediaInfo.textFont)
        if (mediaInfo.shadowOffset != 0f) {
            // The offset is a fraction of the text size; for example, 0.05 at 54 px gives 2.7 px
            // in both x and y.
            val offset = mediaInfo.shadowOffset * wholePaint.textSize
            wholePaint.setShadowLayer(1f, offset, offset, parseColor(mediaInfo.shadowColor, Color.BLACK))
        }
        val backgroundColor = mediaInfo.backgroundLineColor
        // A null or one-character color turns backgrounds off. A color that does not parse draws
        // transparent.
        hasBackground = backgroundColor != null && backgroundColor.length > 1
        backgroundPaint.color = parseColor(backgroundColor, Color.TRANSPARENT)
        // Padding is capped at 0.4 per side, so at least 20% of the width stays. For example,
        // padding 0.1 on 540 gives 432.
        defaultTextMaxWidth = referenceWidth * (1 - 2 * mediaInfo.padding.coerceIn(0f, 0.4f))
        // Any gravity other than left or right, including empty, centres the text.
        defaultLayoutAlign = when (mediaInfo.textGravity.lowercase(Locale.getDefault())) {
            "left" -> Layout.Alignment.ALIGN_NORMAL
            "right" -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_CENTER
        }
    }

    fun getMediaInfo(): MediaTextInfo = mediaInfo

    fun getWholePaint(): TextPaint = wholePaint

    /** Takes the layout of the text and splits it into characters, words and lines. */
    fun updateStaticLayout(layout: StaticLayout) {
        staticLayout = layout
        chars.clear()
        lineRects.clear()
        wordRects.clear()
        val text = layout.text
        val paint = layout.paint
        // The word counter runs across all lines, so word indexes are unique in the whole text.
        var word = -1
        var inWord = false
        for (line in 0 until layout.lineCount) {
            val top = layout.getLineTop(line).toFloat()
            val bottom = layout.getLineBottom(line).toFloat()
            lineRects.add(RectF(layout.getLineLeft(line), top, layout.getLineRight(line), bottom))
            // A word broken across two lines counts as two words, each with its own rectangle.
            inWord = false
            for (i in layout.getLineStart(line) until layout.getLineEnd(line)) {
                val c = text[i]
                if (Character.isWhitespace(c)) {
                    inWord = false
                    continue
                }
                if (!inWord) {
                    word++
                    inWord = true
                    // The rectangle starts inverted, so the first union sets it to that
                    // character's bounds.
                    wordRects.add(RectF(Float.MAX_VALUE, top, -Float.MAX_VALUE, bottom))
                }
                val x = layout.getPrimaryHorizontal(i)
                val info = TextInfo(x, layout.getLineBaseline(line).toFloat(), c.toString(), chars.size, line)
                info.left = x
                // Each character is measured alone, without kerning against its neighbour.
                info.right = x + paint.measureText(info.charText)
                info.top = top
                info.bottom = bottom
                info.indexOfWord = word
                wordRects[word].union(info.left, top, info.right, bottom)
                chars.add(info)
            }
        }
        shuffledOrder.clear()
        chars.indices.toCollection(shuffledOrder)
        // Seeded by the character count, so a text of the same length always gets the same order
        // and redraws never reshuffle.
        shuffledOrder.shuffle(Random(chars.size.toLong()))
    }

    fun updateTextSize(size: Float) {
        wholePaint.textSize = size
        // drawContent draws nothing until updateStaticLayout gets a layout built at the new size.
        staticLayout = null
        chars.clear()
    }

    fun setTotalAnimationTime(time: Long) {
        totalAnimationTime = time
    }

    fun setAutoRepeat(repeat: Boolean) {
        autoRepeat = repeat
    }

    fun setPreviewList(preview: Boolean) {
        previewList = preview
    }

    fun setStartDelay(delay: Long) {
        startDelay = delay
    }

    fun setRefreshListener(listener: Refreshable?) {
        refreshListener = listener
    }

    fun attach(view: Refreshable) {
        // A view attached twice is still refreshed only once per frame.
        if (!attached.contains(view)) {
            attached.add(view)
        }
    }

    /** Shows the given stage from its start. */
    fun setAnimatorStage(stageType: AnimatorStageType) {
        stage = stageType
        stageTime = 0
        refresh()
    }

    private fun animationOf(stageType: AnimatorStageType): OneDynamicAnimation? = when (stageType) {
        AnimatorStageType.ENTER -> mediaInfo.enterAnimations
        AnimatorStageType.CONTINUOUS -> mediaInfo.continuousAnimations
        // ALWAYSTAY texts have no out stage: its duration is 0, and the stage draws still.
        AnimatorStageType.OUT -> if (mediaInfo.loop_mode == LOOPMODE.ALWAYSTAY) null else mediaInfo.outAnimations
        else -> null
    }

    /** How long a stage runs: until its last element's last animator has finished. */
    fun stageDuration(stageType: AnimatorStageType): Long {
        val animation = animationOf(stageType) ?: return 0
        // Uses the last index, not the count, because element n starts n * delayTime later. For
        // example, 5 characters with delay 100 and end 500 finish at 900. Empty text counts as
        // index 0.
        val lastChar = maxOf(chars.size - 1, 0).toLong()
        val lastWord = maxOf(wordRects.size - 1, 0).toLong()
        val lastLine = maxOf(lineRects.size - 1, 0).toLong()
        var end = 0L
        animation.alphabetAnimators.forEach { end = maxOf(end, it.delayTime * lastChar + it.endTime()) }
        animation.wordAnimators.forEach { end = maxOf(end, it.delayTime * lastWord + it.endTime()) }
        animation.lineAnimators.forEach { end = maxOf(end, it.delayTime * lastLine + it.endTime()) }
        // Backgrounds are per line, so they use the line index.
        animation.backgroundAnimators.forEach { end = maxOf(end, it.delayTime * lastLine + it.endTime()) }
        // Whole-text animators use the stage's wholeDelay, not a per-element delay.
        animation.wholeAnimators.forEach { end = maxOf(end, animation.wholeDelay + it.endTime()) }
        return end
    }

    /** Time between the end of the enter stage and the start of the out stage. */
    private fun remainDuration(): Long {
        if (totalAnimationTime > 0) {
            // For example, a total of 5000 with enter 1200 and out 800 leaves 3000. The result is
            // never negative.
            return maxOf(0, totalAnimationTime - stageDuration(AnimatorStageType.ENTER) - stageDuration(AnimatorStageType.OUT))
        }
        // Without a total time, the template's own stay length is used.
        return mediaInfo.remain_duration
    }

    /** Length of one run of the timeline: enter, stay and out. */
    fun cycleDuration(): Long =
        stageDuration(AnimatorStageType.ENTER) + remainDuration() + stageDuration(AnimatorStageType.OUT)

    /** Moves the text to the stage and stage time that lie time ms into the timeline. */
    private fun seekTo(time: Long) {
        val enter = stageDuration(AnimatorStageType.ENTER)
        val remain = remainDuration()
        if (time < enter) {
            stage = AnimatorStageType.ENTER
            stageTime = time
        } else if (time < enter + remain || mediaInfo.loop_mode == LOOPMODE.ALWAYSTAY) {
            val continuous = stageDuration(AnimatorStageType.CONTINUOUS)
            stage = AnimatorStageType.CONTINUOUS
            // The continuous stage repeats modulo its own length. For example, length 1000 at 2500
            // ms into the stay gives 500. Length 0 holds at 0.
            stageTime = if (continuous > 0) (time - enter) % continuous else 0
        } else {
            stage = AnimatorStageType.OUT
            stageTime = time - enter - remain
        }
    }

    /**
     * Plays the timeline from the enter stage after delay ms. It repeats in a preview list or
     * when auto repeat is on; otherwise it stops at its end.
     */
    fun startEnterGlobalAnimator(delay: Int) {
        stopGlobalAnimators()
        // Seeking to 0 and refreshing before the delay shows the first enter frame while the
        // animator waits.
        seekTo(0)
        refresh()
        val cycle = cycleDuration()
        // A zero-length timeline just shows the enter start; no animator runs.
        if (cycle <= 0) {
            return
        }
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = cycle
        animator.startDelay = delay.toLong()
        animator.interpolator = LinearInterpolator()
        if (previewList || autoRepeat) {
            animator.repeatCount = ValueAnimator.INFINITE
        }
        animator.addUpdateListener {
            // Fraction maps linearly to timeline milliseconds; for example, 0.25 of a 4000 ms
            // cycle is 1000.
            seekTo((it.animatedFraction * cycle).toLong())
            refresh()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // cancel also ends an animator. An animator that was stopped or replaced is no
                // longer globalAnimator, so it does not jump to the end.
                if (globalAnimator === animation) {
                    // Holds the last frame: the end of the out stage, or the continuous stage for
                    // ALWAYSTAY.
                    seekTo(cycle)
                    refresh()
                }
            }
        })
        globalAnimator = animator
        animator.start()
    }

    fun startEnterGlobalAnimatorWithDefaultDelay() {
        startEnterGlobalAnimator(startDelay.toInt())
    }

    fun stopGlobalAnimators() {
        val animator = globalAnimator
        // Cleared before cancel, so the end callback of the cancelled animator sees a different
        // animator and does nothing.
        globalAnimator = null
        animator?.cancel()
    }

    fun release() {
        stopGlobalAnimators()
        // After release nothing is redrawn until listeners are set or attached again.
        refreshListener = null
        attached.clear()
    }

    fun destroyDT() {
        staticLayout = null
        chars.clear()
        lineRects.clear()
        wordRects.clear()
    }

    private fun refresh() {
        refreshListener?.refresh()
        for (view in attached) {
            // A listener that is also attached is refreshed only once.
            if (view !== refreshListener) {
                view.refresh()
            }
        }
    }

    /** The look one group of animators gives an element at a time. */
    private class State {
        /**
         * The defaults leave an element unchanged: full alpha, unit scale, no offset, no rotation,
         * no clip.
         */
        var alpha = 1f
        var scaleX = 1f
        var scaleY = 1f
        var translateX = 0f
        var translateY = 0f
        var rotation = 0f
        var clip = 1f
        var direction = AnimationDirectionType.NONE

        /**
         * Alpha and scale multiply and translations and rotation add, so several animators
         * combine. Only the last clip counts; unknown types are ignored.
         */
        fun apply(animators: List<AnimatorInfo>, time: Long): State {
            for (animator in animators) {
                val value = animator.valueAt(time)
                when (animator.animatorType.lowercase(Locale.getDefault())) {
                    "alpha" -> alpha *= value
                    "scale" -> { scaleX *= value; scaleY *= value }
                    "scalex" -> scaleX *= value
                    "scaley" -> scaleY *= value
                    "translatex" -> translateX += value
                    "translatey" -> translateY += value
                    "rotate" -> rotation += value
                    "clip" -> { clip = value; direction = animator.direction }
                }
            }
            return this
        }

        /** Transforms the canvas about the centre of bounds and clips it; translations are in text sizes. */
        fun applyTo(canvas: Canvas, bounds: RectF, textSize: Float) {
            // Translating first makes the rotation and scaling pivot on the moved centre. For
            // example, translateX 0.5 at text size 54 moves 27 px.
            canvas.translate(translateX * textSize, translateY * textSize)
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY())
            canvas.scale(scaleX, scaleY, bounds.centerX(), bounds.centerY())
            // A clip of 1 or more draws unclipped; a clip of 0 hides the element.
            if (clip < 1f) {
                val w = bounds.width() * clip
                val h = bounds.height() * clip
                when (direction) {
                    AnimationDirectionType.RIGHT_TO_LEFT -> canvas.clipRect(bounds.right - w, bounds.top, bounds.right, bounds.bottom)
                    AnimationDirectionType.TOP_TO_BOTTOM -> canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.top + h)
                    AnimationDirectionType.BOTTOM_TO_TOP -> canvas.clipRect(bounds.left, bounds.bottom - h, bounds.right, bounds.bottom)
                    AnimationDirectionType.CENTER_TO_LEFT_AND_RIGHT ->
                        canvas.clipRect(bounds.centerX() - w / 2, bounds.top, bounds.centerX() + w / 2, bounds.bottom)
                    AnimationDirectionType.CENTER_TO_TOP_AND_BOTTOM ->
                        canvas.clipRect(bounds.left, bounds.centerY() - h / 2, bounds.right, bounds.centerY() + h / 2)
                    else -> canvas.clipRect(bounds.left, bounds.top, bounds.left + w, bounds.bottom)
                }
            }
        }
    }

    /** Draws the text, with its line backgrounds, as the current stage shows it at the current time. */
    fun drawContent(canvas: Canvas) {
        val layout = staticLayout ?: return
        val animation = animationOf(stage)
        val time = stageTime
        val textSize = wholePaint.textSize
        // A NaN default alpha counts as fully opaque.
        val defaultAlpha = if (mediaInfo.defaultAlpha.isNaN()) 1f else mediaInfo.defaultAlpha
        val wholeRect = RectF(0f, 0f, layout.width.toFloat(), layout.height.toFloat())
        canvas.save()
        // The template's fixed rotation turns everything, stage animators included, about the
        // layout centre.
        if (mediaInfo.hasRotation) {
            canvas.rotate(mediaInfo.rotation, wholeRect.centerX(), wholeRect.centerY())
        }
        val whole = State()
        if (animation != null) {
            whole.apply(animation.wholeAnimators, time - animation.wholeDelay)
        }
        whole.applyTo(canvas, wholeRect, textSize)
        if (hasBackground) {
            lineRects.forEachIndexed { line, rect ->
                val state = State()
                // Each animator is applied with its own delay, so line n starts n * delayTime
                // later.
                animation?.backgroundAnimators?.forEach { state.apply(listOf(it), time - it.delayTime * line) }
                // Margins are in text sizes, like translations.
                val bounds = RectF(rect.left - mediaInfo.backgroundMarginLeft * textSize,
                    rect.top - mediaInfo.backgroundMarginTop * textSize,
                    rect.right + mediaInfo.backgroundMarginRight * textSize,
                    rect.bottom + mediaInfo.backgroundMarginBottom * textSize)
                canvas.save()
                state.applyTo(canvas, bounds, textSize)
                val color = backgroundPaint.color
                // The color's own alpha is scaled; for example, alpha 128 at a combined 0.5 gives
                // 64.
                backgroundPaint.alpha = (Color.alpha(color) * whole.alpha * state.alpha * defaultAlpha).toInt()
                canvas.drawRect(bounds, backgroundPaint)
                // Restoring the color brings the template alpha back, so the next line does not
                // compound this line's fade.
                backgroundPaint.color = color
                canvas.restore()
            }
        }
        for (info in chars) {
            val line = State()
            val word = State()
            val glyph = State()
            if (animation != null) {
                animation.lineAnimators.forEach { line.apply(listOf(it), time - it.delayTime * info.lineIndex) }
                animation.wordAnimators.forEach { word.apply(listOf(it), time - it.delayTime * info.indexOfWord) }
                // The shuffle changes only when each character starts, not which characters are
                // drawn.
                val order = if (animation.shuffleCharsDelays) shuffledOrder[info.indexOfAll] else info.indexOfAll
                animation.alphabetAnimators.forEach { glyph.apply(listOf(it), time - it.delayTime * order) }
            }
            val alpha = whole.alpha * line.alpha * word.alpha * glyph.alpha * defaultAlpha
            // Characters that are fully faded out, or have a negative alpha, skip all canvas work.
            if (alpha <= 0f) {
                continue
            }
            canvas.save()
            // Transforms nest: line, then word, then character, each in the space the outer one
            // leaves.
            line.applyTo(canvas, lineRects[info.lineIndex], textSize)
            word.applyTo(canvas, wordRects[info.indexOfWord], textSize)
            glyph.applyTo(canvas, RectF(info.left, info.top, info.right, info.bottom), textSize)
            // Copying per character keeps the per-frame alpha out of wholePaint.
            drawPaint.set(wholePaint)
            // Alpha animators with values above 1 can push the product past 1, so it is capped
            // before converting to 0–255.
            drawPaint.alpha = (255 * alpha.coerceAtMost(1f)).toInt()
            canvas.drawText(info.charText, info.startX, info.startY, drawPaint)
            canvas.restore()
        }
        canvas.restore()
    }

    companion object {
        fun builder(context: Context, info: MediaTextInfo): DynamicAnimatorManager {
            return DynamicAnimatorManager(context, info)
        }

        /** Reads the text template at the asset path textId. */
        fun builder(context: Context, textId: String): DynamicAnimatorManager {
            return DynamicAnimatorManager(context, MediaInfoReader().read(context, textId))
        }

        private fun parseColor(color: String?, fallback: Int): Int {
            return try {
                // Null, empty or malformed color strings fall back instead of throwing.
                Color.parseColor(color)
            } catch (e: RuntimeException) {
                fallback
            }
        }

        /** The template's font from assets font/<name>/typeface.ttf or .otf, else the default. */
        private fun loadTypeface(context: Context, name: String): Typeface {
            if (name.isNotEmpty()) {
                // .ttf is tried before .otf; a missing asset throws and the next name is tried.
                for (file in arrayOf("typeface.ttf", "typeface.otf")) {
                    try {
                        return Typeface.createFromAsset(context.assets, "font/$name/$file")
                    } catch (e: RuntimeException) {
                    }
                }
            }
            return Typeface.DEFAULT
        }
    }
}
