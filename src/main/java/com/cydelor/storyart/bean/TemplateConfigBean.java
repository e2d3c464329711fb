/*
 * Holds the settings of one template as a plain mutable object: top-level values such as
 * background music, images, paths, type, tip type and product id, plus two lists, one of CellBean
 * entries and one of TextBean entries. No method computes or checks anything. Every getter returns
 * its stored field and every setter overwrites it, so whatever builds an instance decides which
 * fields are filled and in what order. Unset fields keep Java defaults, null for references and 0
 * or false for primitives, except mIsLocalResource, which starts as false. Both nested classes are
 * static, so their instances need no outer TemplateConfigBean.
 */
package com.cydelor.storyart.bean;

import java.util.List;

/**
 * All fields here except text have no access modifier, so any class in com.cydelor.storyart.bean
 * can read or write them directly and bypass the setters. Nothing is synchronized, so an instance
 * shared across threads needs coordination from its callers.
 */
public class TemplateConfigBean {
    String backgroundMusic;
    String backgroundMusicName;
    String original_image;
    String template_path;
    String type;
    /**
     * The list is kept by reference exactly as passed, with no copy. Later changes to that list,
     * or to the list returned by getCells, are seen by every holder of this bean. It is null until
     * setCells is called.
     */
    List<CellBean> cells;
    /**
     * The only private field of the outer class. Its accessors are named getTexts and setText, and
     * neither matches the field name, so a search for one spelling will not find the others.
     */
    private List<TextBean> text;
    /**
     * These two flags are primitive booleans, so they read false on a new instance and can never
     * be null. Their getters use the get prefix rather than is.
     */
    boolean is_free_puzzle_template;
    boolean is_dynamic_template;
    int free_puzzle_template_bg;
    /**
     * Boxed Boolean set to false at construction, so getIsLocalResource returns false rather than
     * null on a fresh instance. setIsLocalResource accepts null. After that the getter returns
     * null, and unboxing that into a primitive boolean throws NullPointerException.
     */
    Boolean mIsLocalResource = false;
    String mProductId;
    /**
     * Primitive int, so 0 until setTipType is called. No set of allowed values is checked anywhere
     * in this class.
     */
    int mTipType;


    public String getBackgroundMusic() {
        return backgroundMusic;
    }

    public String getBackgroundMusicName() {
        return backgroundMusicName;
    }

    /**
     * Returns the stored list itself, not a copy. It may be null if setCells was never called, so
     * a caller that iterates must handle that case.
     */
    public List<CellBean> getCells() {
        return cells;
    }

    public int getFree_puzzle_template_bg() {
        return free_puzzle_template_bg;
    }

    /**
     * The return type is the wrapper Boolean. On a fresh instance it is false because of the field
     * initialiser, but it becomes null once null has been passed to setIsLocalResource.
     */
    public Boolean getIsLocalResource() {
        return mIsLocalResource;
    }

    public boolean getIs_dynamic_template() {
        return is_dynamic_template;
    }

    public boolean getIs_free_puzzle_template() {
        return is_free_puzzle_template;
    }

    /**
     * Reads the field original_image, although the accessor pair uses the camel-case names
     * getOriginalImage and setOriginalImage. Renaming the field therefore does not show up in
     * these method names.
     */
    public String getOriginalImage() {
        return original_image;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTemplate_path() {
        return template_path;
    }

    /**
     * Same reference that setText stored, with no copy. It is null until setText is called.
     */
    public List<TextBean> getTexts() {
        return text;
    }

    public int getTipType() {
        return mTipType;
    }

    public String getType() {
        return type;
    }

    public void setBackgroundMusic(String backgroundMusic) {
        this.backgroundMusic = backgroundMusic;
    }

    public void setBackgroundMusicName(String backgroundMusicName) {
        this.backgroundMusicName = backgroundMusicName;
    }

    /**
     * Stores the caller's list reference, which may be null or empty. Nothing here checks the
     * list's contents.
     */
    public void setCells(List<CellBean> cells) {
        this.cells = cells;
    }

    public void setFree_puzzle_template_bg(int free_puzzle_template_bg) {
        this.free_puzzle_template_bg = free_puzzle_template_bg;
    }

    /**
     * Any Boolean is stored, including null, and it replaces the false default.
     */
    public void setIsLocalResource(Boolean isLocalResource) {
        this.mIsLocalResource = isLocalResource;
    }

    public void setIs_dynamic_template(boolean is_dynamic_template) {
        this.is_dynamic_template = is_dynamic_template;
    }

    public void setIs_free_puzzle_template(boolean is_free_puzzle_template) {
        this.is_free_puzzle_template = is_free_puzzle_template;
    }

    public void setOriginalImage(String original_image) {
        this.original_image = original_image;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void setTemplate_path(String template_path) {
        this.template_path = template_path;
    }

    /**
     * The singular setText pairs with the plural getTexts. The list reference is stored without
     * copying.
     */
    public void setText(List<TextBean> text) {
        this.text = text;
    }

    public void setTipType(int tipType) {
        this.mTipType = tipType;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Describes one cell. It holds an image reference with id and size, three independent groups
     * of nine matrix values (image_matrix, dy_image_matrix and dy_video_matrix), an origin-status
     * flag, and a video flag with video paths, sizes, times, filter, orientation and mute. No
     * setter touches any field other than its own, so values that belong together must be updated
     * together by the caller.
     */
    public static class CellBean {
        /**
         * Each matrix is kept as nine separate float fields numbered 0 to 8 rather than an array,
         * so copying or resetting one means calling all nine setters. Every entry starts at 0, so
         * an untouched matrix is all zeros, not an identity matrix.
         */
        float dy_image_matrix_0;
        float dy_image_matrix_1;
        float dy_image_matrix_2;
        float dy_image_matrix_3;
        float dy_image_matrix_4;
        float dy_image_matrix_5;
        float dy_image_matrix_6;
        float dy_image_matrix_7;
        float dy_image_matrix_8;
        float dy_video_matrix_0;
        float dy_video_matrix_1;
        float dy_video_matrix_2;
        float dy_video_matrix_3;
        float dy_video_matrix_4;
        float dy_video_matrix_5;
        float dy_video_matrix_6;
        float dy_video_matrix_7;
        float dy_video_matrix_8;
        /**
         * Private, unlike the image and matrix fields, so even code in this package must use the
         * accessors. No range is enforced, so any float, including negative values, is stored.
         */
        private float filterStrength;
        /**
         * Package-private, like the matrix fields. It is null until setImage is called.
         */
        String image;
        int image_height;
        int image_id;
        float image_matrix_0;
        float image_matrix_1;
        float image_matrix_2;
        float image_matrix_3;
        float image_matrix_4;
        float image_matrix_5;
        float image_matrix_6;
        float image_matrix_7;
        float image_matrix_8;
        /**
         * The only boxed field in CellBean. Unlike mIsLocalResource in the outer class it has no
         * initialiser, so it starts as null.
         */
        Boolean image_orgin_status;
        int image_width;
        /**
         * The trans video width, height and path are separate from videoWidth, videoHeight and
         * videoPath. Setting one group leaves the other unchanged.
         */
        private int transVideoHeight;
        private String transVideoPath;
        private int transVideoWidth;
        private boolean video;
        private String videoClipPath;
        /**
         * The duration, end time and start time are independent longs that start at 0. Nothing
         * checks that videoStartTime is at most videoEndTime, or that videoDuration equals their
         * difference. For example, start 5000, end 2000 and duration 0 are all accepted as given.
         */
        private long videoDuration;
        private long videoEndTime;
        private String videoFilter;
        private int videoHeight;
        private boolean videoMute;
        /**
         * Stored as any int. No set of orientations is enforced here.
         */
        private int videoOrientation;
        private String videoPath;
        private long videoStartTime;
        private String videoThumbnailPath;
        private int videoWidth;

        public float getDy_image_matrix_0() {
            return this.dy_image_matrix_0;
        }

        public float getDy_image_matrix_1() {
            return this.dy_image_matrix_1;
        }

        public float getDy_image_matrix_2() {
            return this.dy_image_matrix_2;
        }

        public float getDy_image_matrix_3() {
            return this.dy_image_matrix_3;
        }

        public float getDy_image_matrix_4() {
            return this.dy_image_matrix_4;
        }

        public float getDy_image_matrix_5() {
            return this.dy_image_matrix_5;
        }

        public float getDy_image_matrix_6() {
            return this.dy_image_matrix_6;
        }

        public float getDy_image_matrix_7() {
            return this.dy_image_matrix_7;
        }

        public float getDy_image_matrix_8() {
            return this.dy_image_matrix_8;
        }

        public float getDy_video_matrix_0() {
            return this.dy_video_matrix_0;
        }

        public float getDy_video_matrix_1() {
            return this.dy_video_matrix_1;
        }

        public float getDy_video_matrix_2() {
            return this.dy_video_matrix_2;
        }

        public float getDy_video_matrix_3() {
            return this.dy_video_matrix_3;
        }

        public float getDy_video_matrix_4() {
            return this.dy_video_matrix_4;
        }

        public float getDy_video_matrix_5() {
            return this.dy_video_matrix_5;
        }

        public float getDy_video_matrix_6() {
            return this.dy_video_matrix_6;
        }

        public float getDy_video_matrix_7() {
            return this.dy_video_matrix_7;
        }

        public float getDy_video_matrix_8() {
            return this.dy_video_matrix_8;
        }

        public float getFilterStrength() {
            return this.filterStrength;
        }

        public String getImage() {
            return this.image;
        }

        public int getImage_height() {
            return this.image_height;
        }

        public int getImage_id() {
            return this.image_id;
        }

        public float getImage_matrix_0() {
            return this.image_matrix_0;
        }

        public float getImage_matrix_1() {
            return this.image_matrix_1;
        }

        public float getImage_matrix_2() {
            return this.image_matrix_2;
        }

        public float getImage_matrix_3() {
            return this.image_matrix_3;
        }

        public float getImage_matrix_4() {
            return this.image_matrix_4;
        }

        public float getImage_matrix_5() {
            return this.image_matrix_5;
        }

        public float getImage_matrix_6() {
            return this.image_matrix_6;
        }

        public float getImage_matrix_7() {
            return this.image_matrix_7;
        }

        public float getImage_matrix_8() {
            return this.image_matrix_8;
        }

        public int getImage_width() {
            return this.image_width;
        }

        /**
         * Unboxes image_orgin_status into a primitive boolean. Calling it before
         * setOriginStatusConfig, while the field is still null, therefore throws
         * NullPointerException. The setter is named setOriginStatusConfig, not setOriginStatus, so
         * tools that pair getX with setX by name will not treat the two as one property.
         */
        public boolean getOriginStatus() {
            return this.image_orgin_status;
        }

        public int getTransVideoHeight() {
            return this.transVideoHeight;
        }

        public String getTransVideoPath() {
            return this.transVideoPath;
        }

        public int getTransVideoWidth() {
            return this.transVideoWidth;
        }

        public String getVideoClipPath() {
            return this.videoClipPath;
        }

        public long getVideoDuration() {
            return this.videoDuration;
        }

        public long getVideoEndTime() {
            return this.videoEndTime;
        }

        public String getVideoFilter() {
            return this.videoFilter;
        }

        public int getVideoHeight() {
            return this.videoHeight;
        }

        public int getVideoOrientation() {
            return this.videoOrientation;
        }

        public String getVideoPath() {
            return this.videoPath;
        }

        public long getVideoStartTime() {
            return this.videoStartTime;
        }

        public String getVideoThumbnailPath() {
            return this.videoThumbnailPath;
        }

        public int getVideoWidth() {
            return this.videoWidth;
        }

        /**
         * Uses the is prefix on a primitive field, so a new CellBean reports false here until
         * setVideo(true) is called.
         */
        public boolean isVideo() {
            return this.video;
        }

        /**
         * Primitive boolean, so false on a new instance.
         */
        public boolean isVideoMute() {
            return this.videoMute;
        }

        public void setDy_image_matrix_0(float dy_image_matrix_0) {
            this.dy_image_matrix_0 = dy_image_matrix_0;
        }

        public void setDy_image_matrix_1(float dy_image_matrix_1) {
            this.dy_image_matrix_1 = dy_image_matrix_1;
        }

        public void setDy_image_matrix_2(float dy_image_matrix_2) {
            this.dy_image_matrix_2 = dy_image_matrix_2;
        }

        public void setDy_image_matrix_3(float dy_image_matrix_3) {
            this.dy_image_matrix_3 = dy_image_matrix_3;
        }

        public void setDy_image_matrix_4(float dy_image_matrix_4) {
            this.dy_image_matrix_4 = dy_image_matrix_4;
        }

        public void setDy_image_matrix_5(float dy_image_matrix_5) {
            this.dy_image_matrix_5 = dy_image_matrix_5;
        }

        public void setDy_image_matrix_6(float dy_image_matrix_6) {
            this.dy_image_matrix_6 = dy_image_matrix_6;
        }

        public void setDy_image_matrix_7(float dy_image_matrix_7) {
            this.dy_image_matrix_7 = dy_image_matrix_7;
        }

        public void setDy_image_matrix_8(float dy_image_matrix_8) {
            this.dy_image_matrix_8 = dy_image_matrix_8;
        }

        public void setDy_video_matrix_0(float dy_video_matrix_0) {
            this.dy_video_matrix_0 = dy_video_matrix_0;
        }

        public void setDy_video_matrix_1(float dy_video_matrix_1) {
            this.dy_video_matrix_1 = dy_video_matrix_1;
        }

        public void setDy_video_matrix_2(float dy_video_matrix_2) {
            this.dy_video_matrix_2 = dy_video_matrix_2;
        }

        public void setDy_video_matrix_3(float dy_video_matrix_3) {
            this.dy_video_matrix_3 = dy_video_matrix_3;
        }

        public void setDy_video_matrix_4(float dy_video_matrix_4) {
            this.dy_video_matrix_4 = dy_video_matrix_4;
        }

        public void setDy_video_matrix_5(float dy_video_matrix_5) {
            this.dy_video_matrix_5 = dy_video_matrix_5;
        }

        public void setDy_video_matrix_6(float dy_video_matrix_6) {
            this.dy_video_matrix_6 = dy_video_matrix_6;
        }

        public void setDy_video_matrix_7(float dy_video_matrix_7) {
            this.dy_video_matrix_7 = dy_video_matrix_7;
        }

        public void setDy_video_matrix_8(float dy_video_matrix_8) {
            this.dy_video_matrix_8 = dy_video_matrix_8;
        }

        public void setFilterStrength(float filterStrength) {
            this.filterStrength = filterStrength;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setImage_height(int image_height) {
            this.image_height = image_height;
        }

        public void setImage_id(int image_id) {
            this.image_id = image_id;
        }

        public void setImage_matrix_0(float image_matrix_0) {
            this.image_matrix_0 = image_matrix_0;
        }

        public void setImage_matrix_1(float image_matrix_1) {
            this.image_matrix_1 = image_matrix_1;
        }

        public void setImage_matrix_2(float image_matrix_2) {
            this.image_matrix_2 = image_matrix_2;
        }

        public void setImage_matrix_3(float image_matrix_3) {
            this.image_matrix_3 = image_matrix_3;
        }

        public void setImage_matrix_4(float image_matrix_4) {
            this.image_matrix_4 = image_matrix_4;
        }

        public void setImage_matrix_5(float image_matrix_5) {
            this.image_matrix_5 = image_matrix_5;
        }

        public void setImage_matrix_6(float image_matrix_6) {
            this.image_matrix_6 = image_matrix_6;
        }

        public void setImage_matrix_7(float image_matrix_7) {
            this.image_matrix_7 = image_matrix_7;
        }

        public void setImage_matrix_8(float image_matrix_8) {
            this.image_matrix_8 = image_matrix_8;
        }

        public void setImage_width(int image_width) {
            this.image_width = image_width;
        }

        /**
         * Takes a primitive boolean, so once it has been called this class offers no method that
         * puts the field back to null. Only direct field access from inside the package could do
         * so.
         */
        public void setOriginStatusConfig(boolean originStatus) {
            this.image_orgin_status = originStatus;
        }

        public void setTransVideoHeight(int transVideoHeight) {
            this.transVideoHeight = transVideoHeight;
        }

        public void setTransVideoPath(String transVideoPath) {
            this.transVideoPath = transVideoPath;
        }

        public void setTransVideoWidth(int transVideoWidth) {
            this.transVideoWidth = transVideoWidth;
        }

        /**
         * Changing this flag clears none of the video fields, so a cell switched back to false
         * still carries its earlier video paths and times.
         */
        public void setVideo(boolean video) {
            this.video = video;
        }

        public void setVideoClipPath(String videoClipPath) {
            this.videoClipPath = videoClipPath;
        }

        /**
         * Stored as given. Setting the start or end time never recomputes it, and setting it never
         * changes them.
         */
        public void setVideoDuration(long videoDuration) {
            this.videoDuration = videoDuration;
        }

        public void setVideoEndTime(long videoEndTime) {
            this.videoEndTime = videoEndTime;
        }

        /**
         * Any string is kept, including null or empty. No list of valid filters is consulted.
         */
        public void setVideoFilter(String videoFilter) {
            this.videoFilter = videoFilter;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
        }

        public void setVideoMute(boolean videoMute) {
            this.videoMute = videoMute;
        }

        public void setVideoOrientation(int videoOrientation) {
            this.videoOrientation = videoOrientation;
        }

        /**
         * Replacing the path does not clear videoThumbnailPath, videoClipPath, transVideoPath or
         * the width and height fields. Those may still describe the previously set video until
         * they are set as well.
         */
        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public void setVideoStartTime(long videoStartTime) {
            this.videoStartTime = videoStartTime;
        }

        public void setVideoThumbnailPath(String videoThumbnailPath) {
            this.videoThumbnailPath = videoThumbnailPath;
        }

        /**
         * Independent of image_width and transVideoWidth. No relation among the widths is
         * enforced.
         */
        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }
    }

    /**
     * Describes one text element. It holds content, typeface index and name, colour and colour
     * index, front_size, spacing, alignment, rotation, a centre point, bitmap fields with their
     * own id, path and size, and three groups of nine matrix values (text, textbox and bitmap).
     * Every field is private, so unlike CellBean, code in this package must also go through the
     * accessors. As elsewhere, no setter changes any field but its own.
     */
    public static class TextBean {
        private int align_index;
        private int bitmap_height;
        private int bitmap_id;
        private float bitmap_matrix_0;
        private float bitmap_matrix_1;
        private float bitmap_matrix_2;
        private float bitmap_matrix_3;
        private float bitmap_matrix_4;
        private float bitmap_matrix_5;
        private float bitmap_matrix_6;
        private float bitmap_matrix_7;
        private float bitmap_matrix_8;
        private String bitmap_path;
        private int bitmap_width;
        /**
         * A free-form string stored as given. Nothing links it to the outer type field or to any
         * CellBean.
         */
        private String cell_type;
        /**
         * center_x and center_y are separate from the three matrices. Changing the centre does not
         * update any matrix entry, and the reverse is also true.
         */
        private float center_x;
        private float center_y;
        /**
         * color and color_index are both stored, and neither setter updates the other, so the two
         * can disagree. For example, after setColor(0xFF0000FF) the index keeps its earlier value.
         */
        private int color;
        private int color_index;
        private float front_size;
        /**
         * Any int is accepted. Nothing checks that ids are unique among the TextBean entries of
         * one template's list.
         */
        private int id;
        private float line_space_h;
        /**
         * Stored as given, not reduced to a range. For example, 450 stays 450 rather than becoming
         * 90.
         */
        private float rotation;
        private float space_h;
        private String text_content;
        private float text_matrix_0;
        private float text_matrix_1;
        private float text_matrix_2;
        private float text_matrix_3;
        private float text_matrix_4;
        private float text_matrix_5;
        private float text_matrix_6;
        private float text_matrix_7;
        private float text_matrix_8;
        /**
         * The textbox group is a third independent set of nine entries. Like the text and bitmap
         * groups, it reads all zeros until its setters are called.
         */
        private float textbox_matrix_0;
        private float textbox_matrix_1;
        private float textbox_matrix_2;
        private float textbox_matrix_3;
        private float textbox_matrix_4;
        private float textbox_matrix_5;
        private float textbox_matrix_6;
        private float textbox_matrix_7;
        private float textbox_matrix_8;
        /**
         * The only field whose setter is package-private. Code outside com.cydelor.storyart.bean
         * can read it but cannot change it through this class.
         */
        private int texture_index;
        /**
         * type_face_index and type_face_name are independent, just like the colour pair. Setting
         * one leaves the other as it was.
         */
        private int type_face_index;
        private String type_face_name;

        public int getAlign_index() {
            return this.align_index;
        }

        public int getBitmap_height() {
            return this.bitmap_height;
        }

        public int getBitmap_id() {
            return this.bitmap_id;
        }

        public float getBitmap_matrix_0() {
            return this.bitmap_matrix_0;
        }

        public float getBitmap_matrix_1() {
            return this.bitmap_matrix_1;
        }

        public float getBitmap_matrix_2() {
            return this.bitmap_matrix_2;
        }

        public float getBitmap_matrix_3() {
            return this.bitmap_matrix_3;
        }

        public float getBitmap_matrix_4() {
            return this.bitmap_matrix_4;
        }

        public float getBitmap_matrix_5() {
            return this.bitmap_matrix_5;
        }

        public float getBitmap_matrix_6() {
            return this.bitmap_matrix_6;
        }

        public float getBitmap_matrix_7() {
            return this.bitmap_matrix_7;
        }

        public float getBitmap_matrix_8() {
            return this.bitmap_matrix_8;
        }

        /**
         * Null until setBitmap_path is called. Nothing checks that the bitmap_width and
         * bitmap_height stored alongside match the file it names.
         */
        public String getBitmap_path() {
            return this.bitmap_path;
        }

        public int getBitmap_width() {
            return this.bitmap_width;
        }

        public String getCell_type() {
            return this.cell_type;
        }

        public float getCenter_x() {
            return this.center_x;
        }

        public float getCenter_y() {
            return this.center_y;
        }

        public int getColor() {
            return this.color;
        }

        public int getColor_index() {
            return this.color_index;
        }

        /**
         * Returns the value stored by setFront_size, or 0 on a new instance.
         */
        public float getFront_size() {
            return this.front_size;
        }

        public int getId() {
            return this.id;
        }

        public float getLine_space_h() {
            return this.line_space_h;
        }

        public float getRotation() {
            return this.rotation;
        }

        public float getSpace_h() {
            return this.space_h;
        }

        public String getText_content() {
            return this.text_content;
        }

        public float getText_matrix_0() {
            return this.text_matrix_0;
        }

        public float getText_matrix_1() {
            return this.text_matrix_1;
        }

        public float getText_matrix_2() {
            return this.text_matrix_2;
        }

        public float getText_matrix_3() {
            return this.text_matrix_3;
        }

        public float getText_matrix_4() {
            return this.text_matrix_4;
        }

        public float getText_matrix_5() {
            return this.text_matrix_5;
        }

        public float getText_matrix_6() {
            return this.text_matrix_6;
        }

        public float getText_matrix_7() {
            return this.text_matrix_7;
        }

        public float getText_matrix_8() {
            return this.text_matrix_8;
        }

        public float getTextbox_matrix_0() {
            return this.textbox_matrix_0;
        }

        public float getTextbox_matrix_1() {
            return this.textbox_matrix_1;
        }

        public float getTextbox_matrix_2() {
            return this.textbox_matrix_2;
        }

        public float getTextbox_matrix_3() {
            return this.textbox_matrix_3;
        }

        public float getTextbox_matrix_4() {
            return this.textbox_matrix_4;
        }

        public float getTextbox_matrix_5() {
            return this.textbox_matrix_5;
        }

        public float getTextbox_matrix_6() {
            return this.textbox_matrix_6;
        }

        public float getTextbox_matrix_7() {
            return this.textbox_matrix_7;
        }

        public float getTextbox_matrix_8() {
            return this.textbox_matrix_8;
        }

        /**
         * This getter is public even though the matching setter below is not, so any code can
         * observe the value while only this package can change it.
         */
        public int getTexture_index() {
            return this.texture_index;
        }

        public int getType_face_index() {
            return this.type_face_index;
        }

        public String getType_face_name() {
            return this.type_face_name;
        }

        /**
         * Any int is stored, including negatives such as -1. The meaning of each index is not
         * defined by this class.
         */
        public void setAlign_index(int align_index) {
            this.align_index = align_index;
        }

        public void setBitmap_height(int bitmap_height) {
            this.bitmap_height = bitmap_height;
        }

        public void setBitmap_id(int bitmap_id) {
            this.bitmap_id = bitmap_id;
        }

        public void setBitmap_matrix_0(float bitmap_matrix_0) {
            this.bitmap_matrix_0 = bitmap_matrix_0;
        }

        public void setBitmap_matrix_1(float bitmap_matrix_1) {
            this.bitmap_matrix_1 = bitmap_matrix_1;
        }

        public void setBitmap_matrix_2(float bitmap_matrix_2) {
            this.bitmap_matrix_2 = bitmap_matrix_2;
        }

        public void setBitmap_matrix_3(float bitmap_matrix_3) {
            this.bitmap_matrix_3 = bitmap_matrix_3;
        }

        public void setBitmap_matrix_4(float bitmap_matrix_4) {
            this.bitmap_matrix_4 = bitmap_matrix_4;
        }

        public void setBitmap_matrix_5(float bitmap_matrix_5) {
            this.bitmap_matrix_5 = bitmap_matrix_5;
        }

        public void setBitmap_matrix_6(float bitmap_matrix_6) {
            this.bitmap_matrix_6 = bitmap_matrix_6;
        }

        public void setBitmap_matrix_7(float bitmap_matrix_7) {
            this.bitmap_matrix_7 = bitmap_matrix_7;
        }

        public void setBitmap_matrix_8(float bitmap_matrix_8) {
            this.bitmap_matrix_8 = bitmap_matrix_8;
        }

        public void setBitmap_path(String bitmap_path) {
            this.bitmap_path = bitmap_path;
        }

        public void setBitmap_width(int bitmap_width) {
            this.bitmap_width = bitmap_width;
        }

        public void setCell_type(String cell_type) {
            this.cell_type = cell_type;
        }

        /**
         * Only the x coordinate changes. A caller that moves the element must also call
         * setCenter_y, and the matrix setters if it wants them to agree.
         */
        public void setCenter_x(float center_x) {
            this.center_x = center_x;
        }

        public void setCenter_y(float center_y) {
            this.center_y = center_y;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setColor_index(int color_index) {
            this.color_index = color_index;
        }

        /**
         * Any float is accepted, including 0 or negative values. Nothing here derives it from the
         * text or the bitmap size.
         */
        public void setFront_size(float front_size) {
            this.front_size = front_size;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLine_space_h(float line_space_h) {
            this.line_space_h = line_space_h;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setSpace_h(float space_h) {
            this.space_h = space_h;
        }

        /**
         * Stores the string as given, null or empty included. Setting it does not recompute
         * bitmap_path, bitmap_width or bitmap_height.
         */
        public void setText_content(String text_content) {
            this.text_content = text_content;
        }

        public void setText_matrix_0(float text_matrix_0) {
            this.text_matrix_0 = text_matrix_0;
        }

        public void setText_matrix_1(float text_matrix_1) {
            this.text_matrix_1 = text_matrix_1;
        }

        public void setText_matrix_2(float text_matrix_2) {
            this.text_matrix_2 = text_matrix_2;
        }

        public void setText_matrix_3(float text_matrix_3) {
            this.text_matrix_3 = text_matrix_3;
        }

        public void setText_matrix_4(float text_matrix_4) {
            this.text_matrix_4 = text_matrix_4;
        }

        public void setText_matrix_5(float text_matrix_5) {
            this.text_matrix_5 = text_matrix_5;
        }

        public void setText_matrix_6(float text_matrix_6) {
            this.text_matrix_6 = text_matrix_6;
        }

        public void setText_matrix_7(float text_matrix_7) {
            this.text_matrix_7 = text_matrix_7;
        }

        public void setText_matrix_8(float text_matrix_8) {
            this.text_matrix_8 = text_matrix_8;
        }

        public void setTextbox_matrix_0(float textbox_matrix_0) {
            this.textbox_matrix_0 = textbox_matrix_0;
        }

        public void setTextbox_matrix_1(float textbox_matrix_1) {
            this.textbox_matrix_1 = textbox_matrix_1;
        }

        public void setTextbox_matrix_2(float textbox_matrix_2) {
            this.textbox_matrix_2 = textbox_matrix_2;
        }

        public void setTextbox_matrix_3(float textbox_matrix_3) {
            this.textbox_matrix_3 = textbox_matrix_3;
        }

        public void setTextbox_matrix_4(float textbox_matrix_4) {
            this.textbox_matrix_4 = textbox_matrix_4;
        }

        public void setTextbox_matrix_5(float textbox_matrix_5) {
            this.textbox_matrix_5 = textbox_matrix_5;
        }

        public void setTextbox_matrix_6(float textbox_matrix_6) {
            this.textbox_matrix_6 = textbox_matrix_6;
        }

        public void setTextbox_matrix_7(float textbox_matrix_7) {
            this.textbox_matrix_7 = textbox_matrix_7;
        }

        public void setTextbox_matrix_8(float textbox_matrix_8) {
            this.textbox_matrix_8 = textbox_matrix_8;
        }

        /**
         * Because this setter is package-private, a TextBean built outside
         * com.cydelor.storyart.bean keeps texture_index at its default of 0 unless code in this
         * package sets it.
         */
        void setTexture_index(int texture_index) {
            this.texture_index = texture_index;
        }

        public void setType_face_index(int type_face_index) {
            this.type_face_index = type_face_index;
        }

        /**
         * Changing the name leaves type_face_index unchanged. Callers that keep both must set them
         * together to keep them consistent.
         */
        public void setType_face_name(String type_face_name) {
            this.type_face_name = type_face_name;
        }
    }
}
