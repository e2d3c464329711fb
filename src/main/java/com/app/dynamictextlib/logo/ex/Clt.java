/*
 * Holds the settings of one logo layer: image, entry and exit animations, loop mode, view
 * placement, text style, colors, margins and flags. It starts from field defaults and moves
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * same non-transient fields in one fixed order, so a field added or moved must change in both
 * identically. getMediaTxtInfo and getImageAnimator each build their result on first call and
 * cache it. Setters called after that do not reach the cached objects, and context must be set
 * before the first getImageAnimator call.
 */
package com.app.dynamictextlib.logo.ex;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.app.dynamictextlib.animations.LOOPMODE;
import com.app.dynamictextlib.animations.model.MediaTextInfo;
import com.app.dynamictextlib.logo.bean.ImageAnimator;

public class Clt implements Parcelable {

    /**
     * Handed unchanged to ImageAnimator as its last argument; nothing in this class parses it.
     */
    String[] scale;//缩放范围
    /**
     * Default image name for ImageAnimator unless setImage_path replaces it.
     */
    String image_path = "dt_logo_ins.png";//文件名
    /**
     * Must be non-null before getImageAnimator, which reads its image_animators directly.
     * getMediaTxtInfo accepts null and then sets no entry animations.
     */
    Anim in_animators;//入场动画
    /**
     * May be null: getImageAnimator passes null in its place, and getMediaTxtInfo sets no exit
     * animations.
     */
    Anim out_animators;//出场动画
    /**
     * Kept as text and compared with the LOOPMODE values only in getMediaTxtInfo. A value matching
     * none of them, or null, becomes ONCE.
     */
    String loop_mode = "1";//循环模式
    long remain_duration = 1500;//停留时间
    String value;//媒体类型
    String category;//LOGO分类
    /**
     * Starts empty rather than null; getMediaTxtInfo also turns null or empty into "".
     */
    String text = "";//文字内容

    /**
     * view size
     */
    String view_x_gravity = "center";//view 中心点x坐标重心
    String view_y_gravity = "center";//view y中心点y坐标重心
    /**
     * Size and gravity values stay as text such as "wrap" or "center" and are passed on unparsed.
     */
    String view_width = "wrap";//view 宽
    String view_height = "wrap";//view 高

    /**
     * text attributes
     */
    String text_font = "Rembank";//字体
    String text_gravity = "center";//字体重力
    /**
     * Kept as a string, "0.1" by default, and passed on without parsing.
     */
    String text_size = "0.1";//字体尺寸

    /**
     * font color
     */
    String first_color = "#000000";//首色
    /**
     * Color fields may hold hex with or without a leading '#'. Their getters add it through
     * colorParse, while getMediaTxtInfo copies the stored text as it is.
     */
    String second_color = "#000000";//第二色
    String third_color = "#000000";//第三色

    //阴影颜色
    String shadow_color = "#000000";

    /**
     * This and the other numeric style values (outline width, padding, margins, line height,
     * kerning, alpha, rotation) are copied into MediaTextInfo without any range check here.
     */
    float shadow_offset = 0;
    /**
     * Null by default, and passed on without the empty-string substitution most text fields get.
     */
    String paint_style;

    /**
     * outline width
     */
    float outline_width = 0.4f;
    float padding = 0.5f;
    //背景颜色
    String background_line_color = "#000000";
    //边距
    float background_margin_top = 0;
    float background_margin_bottom = 0;
    float background_margin_left = 0;
    float background_margin_right = 0;

    float line_height_multiple = 1;
    float kerning_bonus = 0;
    /**
     * Like paint_style, this may stay null and reaches MediaTextInfo as null.
     */
    String blending;
    boolean blur = false;
    float default_alpha = 1.0f;
    boolean is_vip = false;
    /**
     * Only a value above 0 marks the layer as rotated in getMediaTxtInfo; zero and negative angles
     * leave that flag false.
     */
    float rotation = 0;

    /**
     * Cache for getImageAnimator. It is not parceled, so an unparceled copy rebuilds it on first
     * use.
     */
    private transient ImageAnimator imageAnimator;
    /**
     * Cache for getMediaTxtInfo; also left out of the parcel.
     */
    private transient MediaTextInfo mediaTextInfo;
    /**
     * Not parceled, so after crossing a Parcel it is null until setContext is called again.
     */
    transient Context context;

    /**
     * Leaves every field at its default; scale, value, category, paint_style, blending and both
     * animations stay null.
     */
    public Clt() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A boolean comes back from a
     * byte, where any non-zero value means true. Each animation is read with Anim's class loader
     * so the nested Parcelable can be rebuilt, and each may come back null.
     */
    protected Clt(Parcel in) {
        scale = in.createStringArray();
        image_path = in.readString();
        in_animators = in.readParcelable(Anim.class.getClassLoader());
        out_animators = in.readParcelable(Anim.class.getClassLoader());
        loop_mode = in.readString();
        remain_duration = in.readLong();
        value = in.readString();
        category = in.readString();
        text = in.readString();
        view_x_gravity = in.readString();
        view_y_gravity = in.readString();
        view_width = in.readString();
        view_height = in.readString();
        text_font = in.readString();
        text_gravity = in.readString();
        text_size = in.readString();
        first_color = in.readString();
        second_color = in.readString();
        third_color = in.readString();
        shadow_color = in.readString();
        shadow_offset = in.readFloat();
        paint_style = in.readString();
        outline_width = in.readFloat();
        padding = in.readFloat();
        background_line_color = in.readString();
        background_margin_top = in.readFloat();
        background_margin_bottom = in.readFloat();
        background_margin_left = in.readFloat();
        background_margin_right = in.readFloat();
        line_height_multiple = in.readFloat();
        kerning_bonus = in.readFloat();
        blending = in.readString();
        blur = in.readByte() != 0;
        default_alpha = in.readFloat();
        is_vip = in.readByte() != 0;
        rotation = in.readFloat();
    }

    /**
     * Adds '#' only when the text contains none anywhere, so "FF0000" becomes "#FF0000" and
     * "#FF0000" is returned unchanged. A null argument throws NullPointerException from contains,
     * so a color set to null breaks its getter.
     */
    public String colorParse(String iniColor) {
        if (iniColor.contains("#")) {
            return iniColor;
        } else {
            return "#" + iniColor;
        }
    }

    public String getBackground_line_color() {
        return colorParse(background_line_color);
    }

    public float getBackground_margin_bottom() {
        return background_margin_bottom;
    }

    public float getBackground_margin_left() {
        return background_margin_left;
    }

    public float getBackground_margin_right() {
        return background_margin_right;
    }

    public float getBackground_margin_top() {
        return background_margin_top;
    }

    public String getBlending() {
        return blending;
    }

    public String getCategory() {
        return category;
    }

    public Context getContext() {
        return context;
    }


    public float getDefault_alpha() {
        return default_alpha;
    }

    public String getFirst_color() {
        return colorParse(first_color);
    }

    /**
     * Builds the animator on the first call and then always returns that same object. Context and
     * animations are captured at that moment, so a later setContext or setIn_animators does not
     * change it. Throws if in_animators is null.
     */
    public ImageAnimator getImageAnimator() {
        if (imageAnimator == null) {
            imageAnimator = new ImageAnimator(context, image_path, in_animators.image_animators,
                    out_animators != null ? out_animators.image_animators : null,
                    scale
            );
        }
        return imageAnimator;
    }

    public String getImage_path() {
        return image_path;
    }

    public Anim getIn_animators() {
        return in_animators;
    }

    public float getKerning_bonus() {
        return kerning_bonus;
    }

    public float getLine_height_multiple() {
        return line_height_multiple;
    }

    public String getLoop_mode() {
        return loop_mode;
    }

    /**
     * Copies the settings into a new MediaTextInfo on the first call and returns the same object
     * afterwards. Changes made later through setters are not reflected in it.
     */
    public MediaTextInfo getMediaTxtInfo() {

        if (mediaTextInfo == null) {
            mediaTextInfo = new MediaTextInfo();
            // ONCE is the fallback for any loop_mode that matches neither INFINITE nor ALWAYSTAY.
            // equals is called on the constant's value, so a null loop_mode falls to ONCE without
            // an exception.
            LOOPMODE loopMode = LOOPMODE.ONCE;//一次播放
            if (LOOPMODE.INFINITE.getValue().equals(loop_mode)) {
                // 循环播放
                loopMode = LOOPMODE.INFINITE;
            } else if (LOOPMODE.ALWAYSTAY.getValue().equals(loop_mode)) {
                loopMode = LOOPMODE.ALWAYSTAY;
            }
            mediaTextInfo.setLoop_mode(loopMode);
            mediaTextInfo.setRemain_duration(remain_duration);
            // Text fields go through TextUtils.isEmpty, so null or empty becomes "". Colors are
            // copied as stored, without the '#' the color getters add.
            mediaTextInfo.setMediaType(TextUtils.isEmpty(value) ? "" : value);
            mediaTextInfo.setCategory(TextUtils.isEmpty(category) ? "" : category);
            mediaTextInfo.setContentText(TextUtils.isEmpty(text) ? "" : text);
            mediaTextInfo.setXGravity(TextUtils.isEmpty(view_x_gravity) ? "" : view_x_gravity);
            mediaTextInfo.setYGravity(TextUtils.isEmpty(view_y_gravity) ? "" : view_y_gravity);
            mediaTextInfo.setWidth(TextUtils.isEmpty(view_width) ? "" : view_width);
            mediaTextInfo.setHeight(TextUtils.isEmpty(view_height) ? "" : view_height);
            mediaTextInfo.setTextFont(TextUtils.isEmpty(text_font) ? "" : text_font);
            mediaTextInfo.setTextGravity(TextUtils.isEmpty(text_gravity) ? "" : text_gravity);
            mediaTextInfo.setTextFontSize(TextUtils.isEmpty(text_size) ? "" : text_size);
            mediaTextInfo.setFirstColor(TextUtils.isEmpty(first_color) ? "" : first_color);
            mediaTextInfo.setSecondColor(TextUtils.isEmpty(second_color) ? "" : second_color);
            mediaTextInfo.setThirdColor(TextUtils.isEmpty(third_color) ? "" : third_color);
            mediaTextInfo.setShadowColor(TextUtils.isEmpty(shadow_color) ? "" : shadow_color);
            mediaTextInfo.setBackgroundLineColor(TextUtils.isEmpty(background_line_color) ? "" : background_line_color);
            mediaTextInfo.setShadowOffset(shadow_offset);
            // paint_style and blending skip that substitution and may reach MediaTextInfo as null.
            mediaTextInfo.setPaintStyle(paint_style);
            mediaTextInfo.setOutlineWidth(outline_width);
            mediaTextInfo.setPadding(padding);
            mediaTextInfo.setBackgroundMarginTop(background_margin_top);
            mediaTextInfo.setBackgroundMarginLeft(background_margin_left);
            mediaTextInfo.setBackgroundMarginRight(background_margin_right);
            mediaTextInfo.setBackgroundMarginBottom(background_margin_bottom);
            mediaTextInfo.setLineHeightMultiple(line_height_multiple);
            mediaTextInfo.setKerningBonus(kerning_bonus);
            mediaTextInfo.setBlending(blending);
            mediaTextInfo.setBlur(blur);
            mediaTextInfo.setDefaultAlpha(default_alpha);
            mediaTextInfo.setVip(is_vip);
            mediaTextInfo.setRotation(rotation);
            // The flag is derived from rotation, not stored: 15 gives true, while 0 or -15 gives
            // false.
            mediaTextInfo.setHasRotation(rotation > 0);
            // Each animation present is converted through getOneDynamicAnimation; an absent one
            // leaves that setter uncalled.
            if (in_animators != null) {
                mediaTextInfo.setEnterAnimations(in_animators.getOneDynamicAnimation());
            }
            if (out_animators != null) {
                mediaTextInfo.setOutAnimations(out_animators.getOneDynamicAnimation());
            }
        }
        return mediaTextInfo;
    }

    public Anim getOut_animators() {
        return out_animators;
    }

    public float getOutline_width() {
        return outline_width;
    }

    public float getPadding() {
        return padding;
    }

    public String getPaint_style() {
        return paint_style;
    }

    public long getRemain_duration() {
        return remain_duration;
    }

    public float getRotation() {
        return rotation;
    }

    public String[] getScale() {
        return scale;
    }

    public String getSecond_color() {
        return colorParse(second_color);
    }

    public String getShadow_color() {
        return colorParse(shadow_color);
    }

    public float getShadow_offset() {
        return shadow_offset;
    }

    public String getText() {
        return text;
    }

    public String getText_font() {
        return text_font;
    }

    public String getText_gravity() {
        return text_gravity;
    }

    public String getText_size() {
        return text_size;
    }

    public String getThird_color() {
        return colorParse(third_color);
    }

    public String getValue() {
        return value;
    }

    public String getView_height() {
        return view_height;
    }

    public String getView_width() {
        return view_width;
    }

    public String getView_x_gravity() {
        return view_x_gravity;
    }

    public String getView_y_gravity() {
        return view_y_gravity;
    }

    public boolean isBlur() {
        return blur;
    }

    public boolean isIs_vip() {
        return is_vip;
    }

    public void setBackground_line_color(String background_line_color) {
        this.background_line_color = background_line_color;
    }

    public void setBackground_margin_bottom(float background_margin_bottom) {
        this.background_margin_bottom = background_margin_bottom;
    }

    public void setBackground_margin_left(float background_margin_left) {
        this.background_margin_left = background_margin_left;
    }

    public void setBackground_margin_right(float background_margin_right) {
        this.background_margin_right = background_margin_right;
    }

    public void setBackground_margin_top(float background_margin_top) {
        this.background_margin_top = background_margin_top;
    }

    public void setBlending(String blending) {
        this.blending = blending;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Must be called before the first getImageAnimator call, and again after unparceling, because
     * context is not in the parcel.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setDefault_alpha(float default_alpha) {
        this.default_alpha = default_alpha;
    }

    public void setFirst_color(String first_color) {
        this.first_color = first_color;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    /**
     * Affects getImageAnimator and getMediaTxtInfo only if called before their first call, since
     * both cache what they build.
     */
    public void setIn_animators(Anim in_animators) {
        this.in_animators = in_animators;
    }

    public void setIs_vip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public void setKerning_bonus(float kerning_bonus) {
        this.kerning_bonus = kerning_bonus;
    }

    public void setLine_height_multiple(float line_height_multiple) {
        this.line_height_multiple = line_height_multiple;
    }

    public void setLoop_mode(String loop_mode) {
        this.loop_mode = loop_mode;
    }

    public void setOut_animators(Anim out_animators) {
        this.out_animators = out_animators;
    }

    public void setOutline_width(float outline_width) {
        this.outline_width = outline_width;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setPaint_style(String paint_style) {
        this.paint_style = paint_style;
    }

    public void setRemain_duration(long remain_duration) {
        this.remain_duration = remain_duration;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScale(String[] scale) {
        this.scale = scale;
    }

    public void setSecond_color(String second_color) {
        this.second_color = second_color;
    }

    public void setShadow_color(String shadow_color) {
        this.shadow_color = shadow_color;
    }

    public void setShadow_offset(float shadow_offset) {
        this.shadow_offset = shadow_offset;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setText_font(String text_font) {
        this.text_font = text_font;
    }

    public void setText_gravity(String text_gravity) {
        this.text_gravity = text_gravity;
    }

    public void setText_size(String text_size) {
        this.text_size = text_size;
    }

    public void setThird_color(String third_color) {
        this.third_color = third_color;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setView_height(String view_height) {
        this.view_height = view_height;
    }

    public void setView_width(String view_width) {
        this.view_width = view_width;
    }

    public void setView_x_gravity(String view_x_gravity) {
        this.view_x_gravity = view_x_gravity;
    }

    public void setView_y_gravity(String view_y_gravity) {
        this.view_y_gravity = view_y_gravity;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the format that Clt(Parcel) reads back; reordering only one
        // side shifts every later field. A null array or string is written as null and read back
        // as null.
        dest.writeStringArray(scale);
        dest.writeString(image_path);
        dest.writeParcelable(in_animators, flags);
        dest.writeParcelable(out_animators, flags);
        dest.writeString(loop_mode);
        dest.writeLong(remain_duration);
        dest.writeString(value);
        dest.writeString(category);
        dest.writeString(text);
        dest.writeString(view_x_gravity);
        dest.writeString(view_y_gravity);
        dest.writeString(view_width);
        dest.writeString(view_height);
        dest.writeString(text_font);
        dest.writeString(text_gravity);
        dest.writeString(text_size);
        dest.writeString(first_color);
        dest.writeString(second_color);
        dest.writeString(third_color);
        dest.writeString(shadow_color);
        dest.writeFloat(shadow_offset);
        dest.writeString(paint_style);
        dest.writeFloat(outline_width);
        dest.writeFloat(padding);
        dest.writeString(background_line_color);
        dest.writeFloat(background_margin_top);
        dest.writeFloat(background_margin_bottom);
        dest.writeFloat(background_margin_left);
        dest.writeFloat(background_margin_right);
        dest.writeFloat(line_height_multiple);
        dest.writeFloat(kerning_bonus);
        dest.writeString(blending);
        // Each boolean travels as one byte, 1 or 0, matching the != 0 test on reading.
        dest.writeByte((byte) (blur ? 1 : 0));
        dest.writeFloat(default_alpha);
        dest.writeByte((byte) (is_vip ? 1 : 0));
        dest.writeFloat(rotation);
    }

    /**
     * Parcelable requires this public static CREATOR field; Android uses it to rebuild single Clt
     * objects and Clt arrays from a Parcel.
     */
    public static final Creator<Clt> CREATOR = new Creator<Clt>() {
        @Override
        public Clt createFromParcel(Parcel in) {
            return new Clt(in);
        }

        @Override
        public Clt[] newArray(int size) {
            return new Clt[size];
        }
    };
}
