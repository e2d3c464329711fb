/*
 * Turns one JSON description of an animated text item into a MediaTextInfo that carries its enter,
 * continuous and exit animation groups. parse is the only public entry. It reads the text's
 * layout, colour and style keys through parseMediaTextInfo, then passes each of in_animators,
 * continuous_animators and out_animators to parseOneDynamicAnimation. That method splits a group
 * into alphabet, word, line, whole-text and background lists, which parseAnimatorInfoList and
 * parseAnimatorInfo build. parseAnimatorInfo in turn asks parseInterpolator for an easing curve.
 * Keys are read with org.json's opt methods, so a missing key gives a fallback value rather than
 * an exception.
 */
package com.app.dynamictextlib

import android.os.Build
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.app.dynamictextlib.animations.AnimationDirectionType
import com.app.dynamictextlib.animations.AnimatorContentType
import com.app.dynamictextlib.animations.LOOPMODE
import com.app.dynamictextlib.animations.model.AnimatorInfo
import com.app.dynamictextlib.animations.model.OneDynamicAnimation
import com.app.dynamictextlib.interpolator.AccelerateFactorInterpolator
import com.app.dynamictextlib.interpolator.AnticipateFactorInterpolator
import com.app.dynamictextlib.interpolator.AnticipateOvershootFactorInterpolator
import com.app.dynamictextlib.interpolator.CubicBezierInterpolator
import com.app.dynamictextlib.interpolator.DecelerateFactorInterpolator
import com.app.dynamictextlib.interpolator.OvershootFactorInterpolator
import com.app.dynamictextlib.util.DynamicTextLogHolder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * json转换为内部类型
 */
object DynamicTextJsonParser {

    /**
     * Maps loop_mode onto LOOPMODE by comparing it with each constant's value string. A missing
     * key falls back to ONCE's value, and any string that matches no constant also ends as ONCE.
     */
    private fun parseLoopMode(jsonObject: JSONObject): LOOPMODE {
        val oldMode = jsonObject.optString("loop_mode",LOOPMODE.ONCE.value)
        if (oldMode == LOOPMODE.INFINITE.value)
        {
            return LOOPMODE.INFINITE
        }
        else if (oldMode == LOOPMODE.ALWAYSTAY.value)
        {
            return LOOPMODE.ALWAYSTAY
        }

        return LOOPMODE.ONCE

    }

    /**
     * 解析指定Json对象成为AnimationInfo
     */
    private fun parseAnimatorInfo(jsonObject: JSONObject,type:AnimatorContentType):AnimatorInfo {
        var animatorInfo = AnimatorInfo()

        animatorInfo.animatorType = jsonObject.optString("type")
        // Fallbacks for absent keys: duration 500, startTime 0, from and to 0, blinks 1. reverse
        // is false, because optBoolean without a fallback returns false. from and to are read as
        // doubles and narrowed to Float.
        animatorInfo.durationTime = jsonObject.optLong("duration", 500)
        animatorInfo.startTime = jsonObject.optLong("startTime", 0)
        animatorInfo.isReverse = jsonObject.optBoolean("reverse")
        animatorInfo.startValue = jsonObject.optDouble("from", 0.0).toFloat()
        animatorInfo.endValue = jsonObject.optDouble("to", 0.0).toFloat()
        animatorInfo.blinks = jsonObject.optInt("blinks", 1)

        // The direction is an exact, case-sensitive match against each AnimationDirectionType
        // value, and a missing or unmatched direction becomes NONE.
        val direc = jsonObject.optString("direction")
        if (direc == AnimationDirectionType.BOTTOM_TO_TOP.value)
        {
            animatorInfo.direction  = AnimationDirectionType.BOTTOM_TO_TOP
        }
        else if (direc == AnimationDirectionType.CENTER_TO_TOP_AND_BOTTOM.value)
        {
            animatorInfo.direction  = AnimationDirectionType.CENTER_TO_TOP_AND_BOTTOM
        }
        else if (direc == AnimationDirectionType.LEFT_TO_RIGHT.value)
        {
            animatorInfo.direction  = AnimationDirectionType.LEFT_TO_RIGHT
        }
        else if (direc == AnimationDirectionType.RIGHT_TO_LEFT.value)
        {
            animatorInfo.direction  = AnimationDirectionType.RIGHT_TO_LEFT
        }
        else if (direc == AnimationDirectionType.TOP_TO_BOTTOM.value)
        {
            animatorInfo.direction  = AnimationDirectionType.TOP_TO_BOTTOM
        }
        else if (direc == AnimationDirectionType.CENTER_TO_LEFT_AND_RIGHT.value)
        {
            animatorInfo.direction  = AnimationDirectionType.CENTER_TO_LEFT_AND_RIGHT
        }
        else
        {
            animatorInfo.direction  = AnimationDirectionType.NONE
        }

        // Only an object-valued interpolator key sets the interpolator. Otherwise the field keeps
        // whatever AnimatorInfo starts with.
        var interpolatorObject = jsonObject.optJSONObject("interpolator")
        if (interpolatorObject != null)
        {
            animatorInfo.interpolator = parseInterpolator(interpolatorObject)
        }


        // contentType comes from the caller, not from the JSON, so this one parser serves all five
        // list kinds in parseOneDynamicAnimation.
        animatorInfo.contentType = type
        DynamicTextLogHolder.d("TextJSONParase",animatorInfo.toString())
        return animatorInfo
    }

    /**
     * 解析指定Json数组为AnimatorInfo list
     */
    private fun parseAnimatorInfoList(array:JSONArray,type: AnimatorContentType):ArrayList<AnimatorInfo> {
        var list = ArrayList<AnimatorInfo>()
        for (i in 0 until array.length())
        {
            // Entries that are not JSON objects are skipped. The result can therefore be shorter
            // than the array, and list positions need not match array indices.
            val object1 = array.optJSONObject(i)
            if (object1 != null)
            {
                val temp = parseAnimatorInfo(object1,type)
                list.add(temp)
            }

        }

        return list
    }

    private fun parseOneDynamicAnimation(jsonObject: JSONObject):OneDynamicAnimation {
        var oneDynamicAnimation = OneDynamicAnimation()
        // The delays are read before the lists because each list loop below copies its matching
        // delay into every AnimatorInfo's delayTime. Reordering these steps would copy values that
        // have not been read yet.
        oneDynamicAnimation.alphabetDelay = jsonObject.optLong("alphabet_delay",0)
        oneDynamicAnimation.wordDelay =  jsonObject.optLong("word_delay",0)
        oneDynamicAnimation.lineDelay = jsonObject.optLong("line_delay",0)
        oneDynamicAnimation.shuffleCharsDelays = jsonObject.optBoolean("shuffle_chars_delays",false)
        oneDynamicAnimation.backgroundDelay = jsonObject.optLong("background_delay",0)
        oneDynamicAnimation.wholeDelay = jsonObject.optLong("whole_delay",0)
        val alphabetAnimatorsArray = jsonObject.optJSONArray("alphabet_animators")
        if (alphabetAnimatorsArray != null)
        {
            val list = parseAnimatorInfoList(alphabetAnimatorsArray,AnimatorContentType.ALPHABET)
            for (animatorInfo in list)
            {
                // Example: with alphabet_delay 40, every alphabet animator gets delayTime 40. It
                // is the same value for each entry, not an offset that grows with the index.
                animatorInfo.delayTime = oneDynamicAnimation.alphabetDelay
            }
            oneDynamicAnimation.alphabetAnimators = list
        }

        val wholeAnimatorsArray = jsonObject.optJSONArray("whole_animators")
        if (wholeAnimatorsArray != null)
        {
            // Whole-text animators are the only list whose delayTime is not set here. whole_delay
            // is stored only on OneDynamicAnimation itself.
            val list = parseAnimatorInfoList(wholeAnimatorsArray,AnimatorContentType.WHOLE_TEXT)

            oneDynamicAnimation.wholeAnimators = list
        }

        val lineAnimatorsArray = jsonObject.optJSONArray("line_animators")
        if (lineAnimatorsArray != null)
        {
            val list = parseAnimatorInfoList(lineAnimatorsArray,AnimatorContentType.LINE)
            for (animatorInfo in list)
            {
                animatorInfo.delayTime = oneDynamicAnimation.lineDelay
            }
            oneDynamicAnimation.lineAnimators = list
        }

        val wordAnimatorsArray = jsonObject.optJSONArray("word_animators")
        if (wordAnimatorsArray != null)
        {
            val list = parseAnimatorInfoList(wordAnimatorsArray,AnimatorContentType.WORD)
            for (animatorInfo in list)
            {
                animatorInfo.delayTime = oneDynamicAnimation.wordDelay
            }
            oneDynamicAnimation.wordAnimators = list
        }

        val backgroundAnimatorsArray = jsonObject.optJSONArray("background_animators")
        if (backgroundAnimatorsArray != null)
        {
            val list = parseAnimatorInfoList(backgroundAnimatorsArray,AnimatorContentType.BACKGROUND)
            for (animatorInfo in list)
            {
                animatorInfo.delayTime = oneDynamicAnimation.backgroundDelay
            }
            oneDynamicAnimation.backgroundAnimators = list
        }

        // Any of the five arrays that is absent or not an array leaves its list as
        // OneDynamicAnimation constructed it.
        return oneDynamicAnimation
    }

    private fun parseMediaTextInfo(jsonObject: JSONObject?):MediaTextInfo? {
        // Null input yields null, which parse checks before it attaches animations.
        if (jsonObject == null)
        {
            return null
        }

        var mediaTextInfo = MediaTextInfo()
        mediaTextInfo.loop_mode = parseLoopMode(jsonObject)
        // Passing the current field as the fallback keeps MediaTextInfo's own default when
        // remain_duration is absent.
        mediaTextInfo.remain_duration = jsonObject.optLong("remain_duration",mediaTextInfo.remain_duration)
        mediaTextInfo.mediaType = jsonObject.optString("value")
        mediaTextInfo.renderClassName = jsonObject.optString("class")
        mediaTextInfo.category = jsonObject.optString("category")
        mediaTextInfo.contentText = jsonObject.optString("text")
        // Gravity strings are lowercased with the default locale, so "Center" and "center" are
        // stored the same way. text_gravity below is treated the same.
        mediaTextInfo.xGravity = jsonObject.optString("view_x_gravity").lowercase(Locale.getDefault())
        mediaTextInfo.yGravity = jsonObject.optString("view_y_gravity").lowercase(Locale.getDefault())
        // Width and height stay strings and default to "wrap" when absent. text_size is also kept
        // as a string, with the default "0.1".
        mediaTextInfo.width = jsonObject.optString("view_width","wrap")
        mediaTextInfo.height = jsonObject.optString("view_height","wrap")
        mediaTextInfo.textFont = jsonObject.optString("text_font")
        mediaTextInfo.textGravity = jsonObject.optString("text_gravity").lowercase(Locale.getDefault())
        mediaTextInfo.textFontSize = jsonObject.optString("text_size","0.1")
        val firstColor = jsonObject.optString("first_color")
        // A # is prepended only when the string has none anywhere in it. So "ff8800" becomes
        // "#ff8800", while "#ff8800" is kept as it is.
        mediaTextInfo.firstColor = if (firstColor.contains('#'))firstColor else "#$firstColor"
        val secondColor = jsonObject.optString("second_color")
        mediaTextInfo.secondColor = if (secondColor.contains('#'))secondColor else "#$secondColor"
        val thirdColor = jsonObject.optString("third_color")
        mediaTextInfo.thirdColor = if (thirdColor.contains('#'))thirdColor else "#$thirdColor"
        // Of the colours, only the shadow colour has an explicit fallback, "#000000", so a missing
        // key gives black.
        val shadowColor = jsonObject.optString("shadow_color","#000000")
        mediaTextInfo.shadowColor = if (shadowColor.contains('#'))shadowColor else "#$shadowColor"
        mediaTextInfo.shadowOffset = jsonObject.optDouble("shadow_offset",0.0).toFloat()
        mediaTextInfo.paintStyle = jsonObject.optString("paint_style")
        // Fractional fallbacks: outline_width 0.04, padding 0.05 and line_height_multiple 1.0. The
        // shadow offset, background margins and kerning default to 0.
        mediaTextInfo.outlineWidth = jsonObject.optDouble("outline_width",0.04).toFloat()
        mediaTextInfo.padding = jsonObject.optDouble("padding",0.05).toFloat()
        val backgroundLineColorString = jsonObject.optString("background_line_color")
        if (backgroundLineColorString != null)
        {
            mediaTextInfo.backgroundLineColor = if (backgroundLineColorString.contains('#'))backgroundLineColorString else "#$backgroundLineColorString"

        }

        mediaTextInfo.backgroundMarginTop = jsonObject.optDouble("background_margin_top",0.0).toFloat()
        mediaTextInfo.backgroundMarginBottom = jsonObject.optDouble("background_margin_bottom",0.0).toFloat()
        mediaTextInfo.backgroundMarginLeft = jsonObject.optDouble("background_margin_left",0.0).toFloat()
        mediaTextInfo.backgroundMarginRight = jsonObject.optDouble("background_margin_right",0.0).toFloat()
        mediaTextInfo.lineHeightMultiple = jsonObject.optDouble("line_height_multiple",1.0).toFloat()
        mediaTextInfo.kerningBonus = jsonObject.optDouble("kerning_bonus",0.0).toFloat()
        mediaTextInfo.blending = jsonObject.optString("blending")
        mediaTextInfo.blur = jsonObject.optBoolean("blur")
        // No fallback is given, so a missing or non-numeric default_alpha arrives as NaN from
        // optDouble and is stored unchanged.
        mediaTextInfo.defaultAlpha = jsonObject.optDouble("default_alpha").toFloat()
        // is_vip defaults to true when absent, unlike blur, which defaults to false.
        mediaTextInfo.vip = jsonObject.optBoolean("is_vip",true)

        // optDouble returns NaN for a missing or non-numeric rotation, and the check below uses
        // that NaN to mean no rotation was given.
        var rotaion = jsonObject.optDouble("rotation").toFloat()


        // Example: rotation 45 stores 45f with hasRotation true. Rotation 0 stores 0f with
        // hasRotation true. No rotation key stores 0f with hasRotation false, so an explicit 0 can
        // be told apart from no value.
        if (!(rotaion).isNaN())
        {
            mediaTextInfo.rotation = rotaion
            mediaTextInfo.hasRotation = true
        }
        else
        {
            mediaTextInfo.rotation = 0.0f
            mediaTextInfo.hasRotation = false
        }
        return mediaTextInfo
    }

    /**
     * Builds the easing curve named by type. Both the JSON name and each candidate name are
     * lowercased, so matching ignores case: "CubicInOut" and "cubicinout" both reach the
     * cubicInOut branch.
     */
    private fun parseInterpolator(jsonObject: JSONObject):Interpolator {
        var type:String
        try {
            // getString throws when type is missing, and the catch turns that into a linear curve
            // instead of aborting the animator's parse.
            type = jsonObject.getString("type")
            type = type.lowercase(Locale.getDefault())
        } catch (e: JSONException) {
            e.printStackTrace()
            return LinearInterpolator()
        }

        if ("linear".equals(type))
        {
            return LinearInterpolator()
        }
        else if ("overshoot".equals(type))
        {
            // overshoot, anticipate, anticipateOvershoot, decelerate and accelerate each take an
            // optional factor that defaults to 1.0. accelerateDecelerate takes no factor.
            return OvershootFactorInterpolator(jsonObject.optDouble("factor",1.0).toFloat())
        }
        else if ("anticipate".equals(type))
        {
            return AnticipateFactorInterpolator(jsonObject.optDouble("factor",1.0).toFloat())
        }
        else if ("anticipateOvershoot".lowercase(Locale.getDefault()).equals(type))
        {
            return AnticipateOvershootFactorInterpolator(jsonObject.optDouble("factor",1.0).toFloat())
        }
        else if ("accelerateDecelerate".lowercase(Locale.getDefault()).equals(type))
        {
            return AccelerateDecelerateInterpolator()
        }
        else if ("decelerate".equals(type))
        {
            return DecelerateFactorInterpolator(jsonObject.optDouble("factor",1.0).toFloat())
        }
        else if ("accelerate".equals(type))
        {
            return AccelerateFactorInterpolator(jsonObject.optDouble("factor",1.0).toFloat())
        }
        else if ("cubicInOut".lowercase(Locale.getDefault()).equals(type))
        {
            // Each cubic-Bezier preset returns LinearInterpolator when SDK_INT is below 21.
            // Devices at those levels therefore get a straight line instead of the named curve.
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                // The four floats go to the constructor in the same order that the path branch
                // reads x1, y1, x2, y2.
                return CubicBezierInterpolator(0.645f,0.045f,0.355f,1.0f)
            }
        }
        else if ("cubicIn".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.55f,0.055f,0.675f,0.19f)
            }
        }
        else if ("cubicOut".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.215f,0.61f,0.355f,1.0f)
            }
        }
        else if ("expIn".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.95f,0.05f,0.795f,0.035f)
            }
        }
        else if ("expOut".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.19f,1.0f,0.22f,1.0f)
            }
        }
        else if ("linear25expOut".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.25f,0.25f,0.0f,1.0f)
            }
        }
        else if ("linear50expOut".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.5f,0.5f,0.0f,1.0f)
            }
        }
        else if ("flatIn25expOut".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.25f,0.0f,0.0f,1.0f)
            }
        }
        else if ("flatIn50expOut".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.5f,0.0f,0.0f,1.0f)
            }
        }
        else if ("flatInExpOut".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.75f,0.0f,0.0f,1.0f)
            }
        }
        else if ("easeInOutQuint".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.86f,0.0f,0.07f,1.0f)
            }
        }
        else if ("fastInSuperfastOut1".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.0f,0.5f,1.0f,0.0f)
            }
        }
        else if ("fastInSuperfastOut1Invert".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.5f,0.0f,0.0f,1.0f)
            }
        }
        else if ("slowInExpOut".lowercase(Locale.getDefault()).equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                return CubicBezierInterpolator(0.75f,0.25f,0.0f,1.0f)
            }
        }
        else if ("path".equals(type))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                return LinearInterpolator()
            }
            else
            {
                // A custom curve built from the object's x1, y1, x2 and y2. Any of these that is
                // missing reaches the constructor as NaN, since optDouble has no fallback here.
                return CubicBezierInterpolator(jsonObject.optDouble("x1").toFloat(), jsonObject.optDouble("y1").toFloat()
                    ,jsonObject.optDouble("x2").toFloat(),jsonObject.optDouble("y2").toFloat())
            }
        }
        // Any type that matched none of the names above ends here as linear.
        return LinearInterpolator()
    }
    //解析总入口
    fun parse(jsonObject: JSONObject):MediaTextInfo? {
        // parseMediaTextInfo returns null only for null input, and this parameter is non-null. The
        // animation phases below are therefore parsed whenever their keys hold objects.
        var mediaTextInfo = parseMediaTextInfo(jsonObject)
        if (mediaTextInfo != null)
        {
            // Each phase is optional. When its key is absent or not an object, that phase field
            // stays as MediaTextInfo set it.
            val enterType = jsonObject.optJSONObject("in_animators")
            if (enterType != null)
            {
                mediaTextInfo.enterAnimations = parseOneDynamicAnimation(enterType)
            }
            val contentyType = jsonObject.optJSONObject("continuous_animators")
            if (contentyType != null)
            {
                mediaTextInfo.continuousAnimations = parseOneDynamicAnimation(contentyType)
            }
            val outType = jsonObject.optJSONObject("out_animators")
            if (outType != null)
            {
                mediaTextInfo.outAnimations = parseOneDynamicAnimation(outType)
            }
        }
        return mediaTextInfo
    }
}
