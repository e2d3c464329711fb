/*
 * Holds the layout position, bounds and animation state of one piece of text laid out by a
 * StaticLayout, such as a character or word. The bounds give its width and height, and together
 * with startX, startY and textGravity they set the point it is scaled around.
 */
package com.app.dynamictextlib.animations.model

import android.view.Gravity
import com.app.dynamictextlib.animations.AnimatorContentType

class TextInfo(

    var startX: Float = 0f,  //StaticLayout文字基线X

    var startY: Float = 0f,  //StaticLayout文字的基线Y

    var charText: String = "", //StaticLayout文字的子对象数据

    var indexOfAll: Int = 0,  //StaticLayout文字的子对象所在位置index

    var lineIndex: Int = 0, //StaticLayout文字的子对象所在行数

    var isPlaying: Boolean = false, // 是否播放中

    var x: Float = 0f, //当前动画的X位置

    var y: Float = 0f, //当前动画的Y位置

    var type: AnimatorContentType = AnimatorContentType.ALPHABET // 当前StaticLayout的子对象类型
) {

    var fade: Int = 255 // 当前动画的透明度

    var left: Float = 0f //StaticLayout文字的子对象left

    var top: Float = 0f //StaticLayout文字的子对象top

    var right: Float = 0f  //StaticLayout文字的子对象right

    var bottom: Float = 0f  //StaticLayout文字的子对象bottom

    var scaleX: Float = 1f  //当前动画的X比例 1f

    var scaleY: Float = 1f  //当前动画的Y比例 1f

    var textGravity: Int = Gravity.CENTER   // TEXT的Gravity 默认为居中对齐

    var baseLine: Float = 0f //中间变量，子对象的中间值

    var indexOfWord: Int = 0 // 当前的字符所在的单词位置index

    /**
     * 文字子对象的宽度
     */
    fun getWidth(): Float {
        return right - left
    }

    /**
     * 文字子对象的高度
     */
    fun getHeight(): Float {
        return bottom - top
    }

    /**
     * 文字缩放控点的X坐标
     */
    fun getScalePointX(): Float {
        // Only an exact match counts. LEFT uses the left edge and CENTER uses the middle. Any
        // other value, including RIGHT or a combined gravity, uses the right edge. For example,
        // with startX=10, left=0, right=40 and CENTER, the result is 10+20=30.
        return when (textGravity) {
            Gravity.LEFT -> {
                startX
            }
            Gravity.CENTER -> {
                startX + getWidth() * 0.5f
            }
            else -> {
                startX + getWidth()
            }
        }
    }

    /**
     * 文字缩放控点的Y坐标
     */
    fun getScalePointY(): Float {
        // startY is a baseline, so this lifts it by half the height. For example, startY=100,
        // top=60 and bottom=100 give 100-20=80.
        return startY - getHeight() * 0.5f
    }

    override fun toString(): String {
        // Includes the computed scale points, so the getters run each time this is called.
        return "TextInfo(startX=$startX, startY=$startY, charText='$charText', indexOfAll=$indexOfAll, lineIndex=$lineIndex, isPlaying=$isPlaying, x=$x, y=$y, type=$type, fade=$fade, left=$left, top=$top, right=$right, bottom=$bottom, scaleX=$scaleX, scaleY=$scaleY, scalePointX=${getScalePointX()}, scalePointY=${getScalePointY()}, indexOfWord=$indexOfWord)"
    }

}
