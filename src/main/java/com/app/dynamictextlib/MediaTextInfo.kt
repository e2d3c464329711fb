/*
 * Holds the settings for one animated text item, such as its content, gravity, size, font, four
 * colours, outline, background margins, spacing, blending, rotation and scale, plus enter,
 * continuous and out animation groups and timing values. Parcelable support writes a fixed subset
 * of the fields in a fixed order, and the secondary constructor reads them back in that same
 * order. Any field that is not written, such as visible, the animation groups, loop_mode,
 * remain_duration, shadowColor, defaultAlpha and vip, comes back at its declared default after a
 * parcel round trip.
 */
package com.app.dynamictextlib

import android.os.Parcel
import android.os.Parcelable
import com.app.dynamictextlib.animations.LOOPMODE
import com.app.dynamictextlib.animations.model.AnimationGroup

class MediaTextInfo() : Parcelable {

    /**
     * Reads the parcel in exactly the order writeToParcel wrote it, because a Parcel carries no
     * field names. Inserting, removing or reordering a read shifts every later value into the
     * wrong field.
     */
    constructor(parcel: Parcel) : this() {
        // Non-null String fields go through toString() so they stay non-null; the nullable ones
        // (paintStyle, backgroundLineColor, blending) take readString() directly and can come back
        // as null.
        mediaType = parcel.readString().toString()
        renderClassName = parcel.readString().toString()
        category = parcel.readString().toString()
        contentText = parcel.readString().toString()
        xGravity = parcel.readString().toString()
        yGravity = parcel.readString().toString()
        width = parcel.readString().toString()
        height = parcel.readString().toString()
        textFont = parcel.readString().toString()
        textGravity = parcel.readString().toString()
        textFontSize = parcel.readString().toString()
        firstColor = parcel.readString().toString()
        secondColor = parcel.readString().toString()
        thirdColor = parcel.readString().toString()
        fourthColor = parcel.readString().toString()
        shadowOffset = parcel.readFloat()
        // Booleans travel as a single byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        hasRotation = parcel.readByte() != 0.toByte()
        rotation = parcel.readFloat()
        paintStyle = parcel.readString()
        outlineWidth = parcel.readFloat()
        padding = parcel.readFloat()
        backgroundLineColor = parcel.readString()
        backgroundMarginTop = parcel.readFloat()
        backgroundMarginBottom = parcel.readFloat()
        backgroundMarginLeft = parcel.readFloat()
        backgroundMarginRight = parcel.readFloat()
        lineHeightMultiple = parcel.readFloat()
        kerningBonus = parcel.readFloat()
        blending = parcel.readString()
        blur = parcel.readByte() != 0.toByte()
        // scaleFactor is the last value written, so it is the last value read; the fields declared
        // after it are never read here.
        scaleFactor = parcel.readFloat()
    }


    var mediaType: String = ""
    var renderClassName: String = ""
    var category: String = ""
    var contentText: String = ""
    var xGravity: String = ""
    var yGravity: String = ""
    var width: String = ""
    var height: String = ""
    var textFont: String = ""
    var textGravity: String = ""
    /**
     * Kept as a string like the other dimensions, with "16" as the default when no size is given.
     */
    var textFontSize: String = "16"
    var firstColor: String = ""
    var secondColor: String = ""
    var thirdColor: String = ""
    var fourthColor: String = ""
    var scaleFactor: Float = 1f
    /**
     * Not parcelled, so a copy made through a parcel is always visible again.
     */
    var visible: Boolean = true
    var shadowOffset: Float = 0f
    var hasRotation: Boolean = false
    var rotation: Float = 0f
    var paintStyle: String? = null
    var outlineWidth: Float = 0f
    var padding: Float = 0f
    var backgroundLineColor: String? = null
    var backgroundMarginTop: Float = 0f
    var backgroundMarginBottom: Float = 0f
    var backgroundMarginLeft: Float = 0f
    var backgroundMarginRight: Float = 0f
    var lineHeightMultiple: Float = 0.0f
    var kerningBonus: Float = 0.0f
    var blending: String? = null
    var blur: Boolean = false
    /**
     * These three groups are not written to the parcel and are null on any copy made through one.
     */
    var enterAnimations: AnimationGroup? = null
    var continuousAnimations: AnimationGroup? = null
    var outAnimations: AnimationGroup? = null
    /**
     * Timing and look read from the template JSON; like the animation groups they are not
     * parcelled. remain_duration is how long the text stays between entering and leaving.
     */
    var loop_mode: LOOPMODE = LOOPMODE.ONCE
    var remain_duration: Long = 1500
    var shadowColor: String = "#000000"
    var defaultAlpha: Float = 1f
    var vip: Boolean = true
    /**
     * Read-only view of vip, which defaults to true.
     */
    val isVip: Boolean
        get() = vip

    /**
     * Includes the three animation groups even though they are not part of the parcel.
     */
    override fun toString(): String {
        return "MediaTextInfo(mediaType='$mediaType', renderClassName='$renderClassName', category='$category', contentText='$contentText', xGravity='$xGravity', yGravity='$yGravity', width='$width', height='$height', textFont='$textFont', textGravity='$textGravity', textFontSize='$textFontSize', firstColor='$firstColor', secondColor='$secondColor', thirdColor='$thirdColor', shadowOffset=$shadowOffset, hasRotation=$hasRotation, rotation=$rotation, paintStyle=$paintStyle, outlineWidth=$outlineWidth, padding=$padding, backgroundLineColor=$backgroundLineColor, backgroundMarginTop=$backgroundMarginTop, backgroundMarginBottom=$backgroundMarginBottom, backgroundMarginLeft=$backgroundMarginLeft, backgroundMarginRight=$backgroundMarginRight, lineHeightMultiple=$lineHeightMultiple, kerningBonus=$kerningBonus, blending=$blending, isBlur=$blur, enterAnimations=$enterAnimations, continuousAnimations=$continuousAnimations, outAnimations=$outAnimations)"
    }

    /**
     * This write order is the wire format shared with the parcel constructor; a new field must be
     * added at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mediaType)
        parcel.writeString(renderClassName)
        parcel.writeString(category)
        parcel.writeString(contentText)
        parcel.writeString(xGravity)
        parcel.writeString(yGravity)
        parcel.writeString(width)
        parcel.writeString(height)
        parcel.writeString(textFont)
        parcel.writeString(textGravity)
        parcel.writeString(textFontSize)
        parcel.writeString(firstColor)
        parcel.writeString(secondColor)
        parcel.writeString(thirdColor)
        parcel.writeString(fourthColor)
        parcel.writeFloat(shadowOffset)
        parcel.writeByte(if (hasRotation) 1 else 0)
        parcel.writeFloat(rotation)
        parcel.writeString(paintStyle)
        parcel.writeFloat(outlineWidth)
        parcel.writeFloat(padding)
        parcel.writeString(backgroundLineColor)
        parcel.writeFloat(backgroundMarginTop)
        parcel.writeFloat(backgroundMarginBottom)
        parcel.writeFloat(backgroundMarginLeft)
        parcel.writeFloat(backgroundMarginRight)
        parcel.writeFloat(lineHeightMultiple)
        parcel.writeFloat(kerningBonus)
        parcel.writeString(blending)
        parcel.writeByte(if (blur) 1 else 0)
        parcel.writeFloat(scaleFactor)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable mechanism can find it as the static creator field when
     * it rebuilds MediaTextInfo objects.
     */
    companion object CREATOR : Parcelable.Creator<MediaTextInfo> {
        override fun createFromParcel(parcel: Parcel): MediaTextInfo {
            return MediaTextInfo(parcel)
        }

        /**
         * Android fills in the slots of this array of nulls afterwards.
         */
        override fun newArray(size: Int): Array<MediaTextInfo?> {
            return arrayOfNulls(size)
        }
    }
}
