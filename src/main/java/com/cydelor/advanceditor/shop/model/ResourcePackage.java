/*
 * Holds one shop resource package as raw, URL-encoded strings plus numeric fields, and decodes the
 * strings in each getter call rather than when they are set. The title string is decoded and then
 * passed to TitleFormatter or NameFormatter to produce the display, default, localized or English
 * name. Identity rests only on category and id, which equals and hashCode both use. The inner Tips
 * class carries a tip's code, id, image path and title, and getTipsUri decodes that image path.
 */
package com.cydelor.advanceditor.shop.model;

import sdk.common.lang.text.NameFormatter;

import com.cydelor.advanceditor.editbase.text.TitleFormatter;

import java.net.URLDecoder;
import java.util.Locale;

public class ResourcePackage {
    /**
     * Possible values for the state field, which starts at STATE_UNPURCHASED (0).
     */
    public static final int STATE_DOWNLOADED = 3;
    public static final int STATE_FREE = 1;
    public static final int STATE_PURCHASED = 2;
    public static final int STATE_UNPURCHASED = 0;
    private static final String SKU_PRE_ADD = "test_filter_package_";
    public int category = 0;
    /**
     * String fields start as "" rather than null, so the decoding getters are handed a non-null
     * string even when no setter has run.
     */
    private String created = "";
    public String price = "";
    private String packageurl = "";
    public int id;
    public int shoptype = 0;
    public int label = 0;
    private String sku = "";
    private String title = "";
    private String description = "";
    private String type = "unknow";
    private String eventname = "";
    private String imgurl = "";
    /**
     * Starts null; getTipsUri dereferences it, so a Tips must be assigned before that getter is
     * called.
     */
    public Tips tips;
    public int state = 0;
    private String thumburl = "";
    public int version;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || ResourcePackage.class != o.getClass()) {
            return false;
        }
        ResourcePackage that = ((ResourcePackage) o);
        // Two packages match when both category and id agree; every other field, including state
        // and title, is ignored.
        if (category != that.category) {
            return false;
        }
        return id == that.id;
    }

    public String getCreated() {
        // The one-argument URLDecoder.decode uses the platform default charset and turns '+' into
        // a space, so "a%20b+c" yields "a b c".
        return URLDecoder.decode(created);
    }

    public String getDefaultTitle() {
        return new TitleFormatter(URLDecoder.decode(title)).getDefaultTitle();
    }

    /**
     * The description of item.
     */
    public String getDescription() {
        return URLDecoder.decode(description);
    }

    /**
     * 获取英文名字
     *
     * @return 英文名字
     */
    public String getENName() {
        return new NameFormatter(URLDecoder.decode(title)).getName(Locale.ENGLISH);
    }

    public String getEventname() {
        return URLDecoder.decode(eventname);
    }

    public String getImgurl() {
        return URLDecoder.decode(imgurl);
    }

    public String getName() {
        return new NameFormatter(URLDecoder.decode(title)).getLocalizedName();
    }

    public String getOriginalThumburl() {
        return URLDecoder.decode(thumburl);
    }

    public String getPackageurl() {
        return URLDecoder.decode(packageurl);
    }

    /**
     * The path for save resource files.
     */
    public String getSaveDir() {
        // Reads the same eventname field as getEventname, so the save directory and the event name
        // are always the same decoded string.
        return URLDecoder.decode(eventname);
    }

    public String getSku() {
        return URLDecoder.decode(sku);
    }

    public String getTipsUri() {
        // Throws NullPointerException when tips has not been assigned.
        return URLDecoder.decode(tips.imgurl);
    }

    /**
     * Get the name of this package.
     */
    public String getTitle() {
        return new TitleFormatter(URLDecoder.decode(title)).getTitle();
    }

    @Override
    public int hashCode() {
        int result = category;
        // Combines the same two fields equals compares, so equal packages hash alike; category 2
        // and id 5 give 31*2+5 = 67.
        result = 31 * result + id;
        return result;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Non-static inner class, so each Tips instance has to be created through an enclosing
     * ResourcePackage. Its getters return values as stored, without any decoding.
     */
    public class Tips {
        public String code;
        public int id;
        public String imgurl;
        public String title;

        public String getCode() {
            return code;
        }

        public int getId() {
            return id;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getTitle() {
            return title;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "Tips{" + "id=" + id + ", imgurl=" + imgurl + ", title=" + title + ", code=" + code + '}';
        }
    }
}
