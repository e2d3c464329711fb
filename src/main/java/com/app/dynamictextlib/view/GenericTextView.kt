/*
 * An editable text view that can either draw as a normal EditText or play the staged animations
 * held by an AnimatorManager. On the first draw that has a manager, onDraw prepares it, redraws
 * and returns without painting. After that, animatorStage picks the drawing path, but enter, out
 * and continuous drawing only run when previewList is true. The enter and out paths draw optional
 * background rectangles per line, rotate the canvas, then draw each glyph with its own alpha,
 * clipped to its line's rectangle when one exists. All glyphs share wholePaint, whose alpha is
 * changed for each glyph.
 */
package com.app.dynamictextlib.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.app.dynamictextlib.R
import com.app.dynamictextlib.animations.AnimatorStageType
import com.app.dynamictextlib.utils.Logger
import com.kkxx.DText.AnimatorManager

class GenericTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatEditText(context, attrs, defStyleAttr) {

    val LOG_TAG = "GenericTextView"


    /**
     * Chooses the drawing path in onDraw; EDIT draws the background, then normal text, then the
     * overlay.
     */
    var animatorStage: AnimatorStageType = AnimatorStageType.EDIT

    /**
     * This is the view's own text paint, so the alpha set for each glyph stays on it and also
     * affects later normal text drawing.
     */
    var wholePaint: TextPaint = paint
    /**
     * Used with its default settings to fill the per-line background rectangles.
     */
    var bgPaint: TextPaint = TextPaint()

    var defaultTextSiz = 0.0f

    var templateWidth = 200.0f

    var templateHeight = 600.0f

    var animatorManager: AnimatorManager? = null

    var beingDrawText = ""

    var lastPlayText = ""

    var lineSpaceHeight = 0.0f

    /**
     * When false, onDraw falls back to plain EditText drawing for every stage once the manager is
     * prepared.
     */
    var previewList = false

    var controlMatrix = Matrix()

    /**
     * Lets text wrap over several lines without horizontal scrolling, and drops font padding so
     * glyph positions line up with the text box.
     */
    init {
        isSingleLine = false
        isHorizontalScrollBarEnabled = false
        setHorizontallyScrolling(false)
        includeFontPadding = false
        // Only gaining focus changes the background; losing focus leaves it as it was.
        onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                (v as GenericTextView).setBackgroundResource(R.mipmap.bg_text_view)
                requestLayout()
            }
        }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Requests a redraw after every edit so the manager-driven drawing picks up the new
            // text.
            override fun afterTextChanged(s: Editable?) {
                invalidate()
            }
        })
    }

    /**
     * The frame that first finds the manager unprepared only prepares it, starts it at 0 when in
     * ENTER stage with previewList set, and schedules another frame. This means preparation always
     * runs before any stage drawing.
     */
    override fun onDraw(canvas: Canvas) {
        animatorManager?.apply {
            if (!isPrepared) {
                prepare()
                if (animatorStage == AnimatorStageType.ENTER) {
                    if (previewList) {
                        start(0)
                    }
                }
                invalidate()
                return
            }
        }

        if (!previewList) {
            super.onDraw(canvas)
            return
        }
        when (animatorStage) {
            AnimatorStageType.ENTER -> {
                drawEnter(canvas)
            }
            AnimatorStageType.OUT -> {
                drawOut(canvas)
            }
            AnimatorStageType.CONTINUOUS -> {
                drawContinuous(canvas)
            }
            AnimatorStageType.EDIT -> {
                animatorManager?.drawBackground(canvas)
                super.onDraw(canvas)
                drawEditOverlay(canvas)
            }
        }
    }

    /**
     * Backgrounds come first, then rotation, then the glyphs, so the rotation applies to the text
     * but not to the background rectangles drawn before it.
     */
    fun drawEnter(canvas: Canvas) {
        val manager = animatorManager
        if (manager != null) {
            if (animatorStage == AnimatorStageType.EDIT) {
                manager.drawBackground(canvas)
                manager.lineElements.forEach { character ->
                    character.alpha = 255
                }
                manager.charElements.forEach {
                    it.alpha = 255
                }
                manager.wordElements.forEach {
                    it.alpha = 255
                }

            } else if (manager.enterBackgroundRects.isNotEmpty()) {
                // lineElements is walked by index, and that index is the key into the rectangle
                // maps and the match for each glyph's lineIndex.
                manager.lineElements.forEachIndexed { index, animatedCharacter ->
                    if (manager.enterBackgroundRects.containsKey(index)) {
                        canvas.run {
                            save()
                            val rect = manager.enterBackgroundRects[index]
                            if (rect != null) {
                                canvas.drawRect(rect, bgPaint)
                            } else {
                                throw NullPointerException()
                            }
                            restore()
                        }
                    }
                }
            }

            if (manager.hasRotation) {
                // Rotates by the negative of rotationDegrees around rotationCenter; for example,
                // 15 degrees turns the canvas by -15.
                canvas.rotate(-manager.rotationDegrees, manager.rotationCenter.x, manager.rotationCenter.y)
            }
            // Clipping is used only in the ENTER stage and only when at least one line has a clip
            // rectangle; otherwise every line is drawn unclipped.
            if (manager.enterClipRects.isNotEmpty() && animatorStage == AnimatorStageType.ENTER) {
                manager.lineElements.forEachIndexed { index, animatedCharacter ->
                    if (manager.enterClipRects.containsKey(index)) {
                        canvas.save()
                        // The containsKey check comes first, so the !! only fails if the map holds
                        // a null value for this index.
                        val rect = manager.enterClipRects.get(index)!!
                        canvas.clipRect(rect)
                        // The whole line is scaled around the line's pivot, so a line with scaleX
                        // 0.5 draws all its glyphs at half width toward that pivot.
                        canvas.scale(
                            animatedCharacter.scaleX,
                            animatedCharacter.scaleY,
                            animatedCharacter.pivotX,
                            animatedCharacter.pivotY
                        )
                        manager.charElements.forEach { glyph ->
                            if (glyph.lineIndex == index) {
                                wholePaint.alpha = glyph.alpha
                                canvas.drawText(
                                    glyph.text,
                                    0,
                                    glyph.text.length,
                                    glyph.x,
                                    glyph.y,
                                    wholePaint
                                )
                            }
                        }
                        canvas.restore()
                    } else {
                        // A line without a clip rectangle is skipped entirely while other lines
                        // use clipping.
                        Logger.log(LOG_TAG, "draw enter no clip:" + index)
                    }
                }
            } else {
                manager.lineElements.forEachIndexed { index, animatedCharacter ->
                    canvas.save()
                    canvas.scale(
                        animatedCharacter.scaleX,
                        animatedCharacter.scaleY,
                        animatedCharacter.pivotX,
                        animatedCharacter.pivotY
                    )
                    manager.charElements.forEach { glyph ->
                        if (glyph.lineIndex == index) {
                            wholePaint.alpha = glyph.alpha
                            canvas.drawText(
                                glyph.text,
                                0,
                                glyph.text.length,
                                glyph.x,
                                glyph.y,
                                wholePaint
                            )
                        }
                    }
                    canvas.restore()
                }
            }
        }
    }

    fun drawContinuous(canvas: Canvas) {

    }

    /**
     * Follows the same order as drawEnter, but uses the out rectangle maps and does not check
     * animatorStage before clipping.
     */
    fun drawOut(canvas: Canvas) {

        animatorManager?.apply {

            if (outBackgroundRects.isNotEmpty()) {
                lineElements.forEachIndexed { index, animatedCharacter ->

                    if (outBackgroundRects.containsKey(index)) {
                        canvas.run {
                            save()
                            val rect = outBackgroundRects[index]
                            if (rect != null) {
                                canvas.drawRect(rect, bgPaint)
                            } else {
                                throw NullPointerException()
                            }
                            restore()
                        }
                    }
                }
            }

            if (hasRotation) {
                canvas.rotate(-rotationDegrees, rotationCenter.x, rotationCenter.y)
            }

            // Unlike enter, out-stage scales are per glyph, each applied within its own save and
            // restore.
            if (outClipRects.isNotEmpty()) {
                lineElements.forEachIndexed { index, animatedCharacter ->
                    if (outClipRects.containsKey(index)) {
                        canvas.save()
                        // Switches this view to a software layer every time a clipped line is
                        // drawn.
                        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                        val rect = outClipRects.get(index)!!
                        canvas.clipRect(rect)
                        charElements.forEach { glyph ->
                            if (glyph.lineIndex == index) {
                                wholePaint.alpha = glyph.alpha
                                canvas.save()
                                // Each glyph is scaled around its own pivot inside a nested save,
                                // so one glyph's scale does not carry over to the next.
                                canvas.scale(
                                    glyph.scaleX,
                                    glyph.scaleY,
                                    glyph.pivotX,
                                    glyph.pivotY
                                )
                                canvas.drawText(
                                    glyph.text,
                                    0,
                                    glyph.text.length,
                                    glyph.x,
                                    glyph.y,
                                    wholePaint
                                )
                                canvas.restore()
                            }
                        }
                        canvas.restore()
                    } else {
                        Logger.log(LOG_TAG, "draw enter no clip:" + index)
                    }
                }
            } else {
                // With no clip rectangles, glyphs are drawn regardless of lineIndex and scaled
                // about half of width and height instead of their own pivot.
                charElements.forEach { glyph ->
                    wholePaint.alpha = glyph.alpha
                    canvas.save()
                    canvas.scale(
                        glyph.scaleX,
                        glyph.scaleY,
                        width * .5f,
                        height * .5f

                    )
                    canvas.drawText(
                        glyph.text, 0, glyph.text.length, glyph.x, glyph.y, wholePaint
                    )
                    canvas.restore()
                }
            }
        }
    }

    private fun drawEditOverlay(canvas: Canvas) {

    }

    /**
     * Returns false without calling super, so EditText's own touch handling never runs and every
     * touch is reported as unconsumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        Logger.log(LOG_TAG, "GTV：onTouchEvent")
        return false
    }
}
