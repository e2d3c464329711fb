/*
 * Describes one shop resource package, keeping text and paths URL-encoded and decoding them in
 * each getter. Path getters then pass the decoded value through getTransformedUrl, which prefixes
 * a static host onto relative shop/ or package/ paths. Numeric codes drive the boolean helpers:
 * tipType marks hot or new, shoptype marks locked, video or consumption, and isRecommended marks a
 * recommendation. getResourceInfo copies the decoded, transformed values into a ResourceInfo, and
 * initDefaultValues turns an instance into a blank default entry whose getters can run. Equality
 * and hashing share one rule keyed on category 9.
 */
package com.cydelor.advanceditor.shop.mvp.model.info;

import android.text.TextUtils;

import sdk.common.lang.text.NameFormatter;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.text.TitleFormatter;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

public class ShopResourcePackageV2 implements Serializable {
    int category;

    String description;  //介绍

    String detailImgUrl;

    String eventname;

    boolean defaultValue = false;

    int id;

    String imgurl;

    String indexImgUrl;

    int isRecommended; //是否推荐，1表示推荐，其他不推荐

    String packageurl;

    int status;

    String productId;

    int shoptype;

    int shopTipType;

    String thumburl;

    /**
     * 1-热门 2-最新
     */
    int tipType;

    String title;

    List<Object> stickerThumbList;

    /**
     * Null or empty input is returned as is, as is any path not starting with "shop/" or
     * "package/"; "package/a.zip" gains the static host prefix, while an absolute URL stays
     * unchanged.
     */
    public static String getTransformedUrl(String url) {
        if (TextUtils.isEmpty(url)) return url;
        if (!(url.startsWith("shop/") || url.startsWith("package/"))) return url;
        // relative paths get the static host prepended
        return "http://statics.example/" + url;
    }

    /**
     * Category 9 is compared by id, all others by event name.
     */
    @Override
    public boolean equals(Object o) {
        // Any argument that is not a ShopResourcePackageV2, including null, is never equal.
        if (!(o instanceof ShopResourcePackageV2)) {
            return false;
        }
        // Which rule applies is decided by this object's category alone; the argument's category
        // is not consulted.
        if (category == 9) {
            return getId() == ((ShopResourcePackageV2) o).getId();
        }
        // Compares decoded event names; a null eventname on this object throws. hashCode follows
        // the same rule.
        return getEventname().equals(((ShopResourcePackageV2) o).getEventname());
    }

    @Override
    public int hashCode() {
        if (category == 9) {
            return id;
        }
        // Mirrors equals: the id for category 9, otherwise the hash of the decoded event name,
        // with 0 when eventname is null so hashing such a package returns 0.
        return eventname == null ? 0 : getEventname().hashCode();
    }

    public int getCategory() {
        return category;
    }

    public String getDescription() {
        return URLDecoder.decode(description);
    }

    public String getDetailImgUrl() {
        // Decodes first and transforms second, so an encoded relative path such as "shop%2Fx.png"
        // becomes "shop/x.png" and still gets the host prefix.
        return getTransformedUrl(URLDecoder.decode(detailImgUrl));
    }

    /**
     * 获取英文名字
     *
     * @return 英文名字
     */
    public String getENTitle() {
        return new NameFormatter(URLDecoder.decode(title)).getName(Locale.ENGLISH);
    }

    public String getEventname() {
        return URLDecoder.decode(eventname);
    }

    public int getId() {
        return id;
    }

    public String getImgurl() {
        return getTransformedUrl(URLDecoder.decode(imgurl));
    }

    public String getIndexImgUrl() {
        return getTransformedUrl(URLDecoder.decode(indexImgUrl));
    }

    public String getPackageurl() {
        return getTransformedUrl(URLDecoder.decode(packageurl));
    }

    public String getProductId() {
        return "effects_package_001";
    }

    public int getRecommended() {
        return isRecommended;
    }

    /**
     * Every value except title is read through its getter, so the event name and description
     * arrive decoded and the five URLs decoded and host-prefixed, while title is copied as stored.
     * The encoded text fields must be non-null beforehand, which initDefaultValues ensures.
     */
    public ResourceInfo getResourceInfo() {
        ResourceInfo resInfo = new ResourceInfo<>(getId(), getShoptype(), getTipType(),
                getRecommended(), getCategory());
        resInfo.setProductId(getProductId());
        resInfo.setEventname(getEventname());
        resInfo.title = title;
        resInfo.setDescription(getDescription());
        resInfo.setShopTipType(getShopTipType());
        resInfo.setIndexImgUrl(getIndexImgUrl());
        resInfo.setImgurl(getImgurl());
        resInfo.setThumburl(getThumburl());
        resInfo.setPackageurl(getPackageurl());

        resInfo.setDetailImgUrl(getDetailImgUrl());
        return resInfo;
    }

    public int getShopTipType() {
        return shopTipType;
    }

    public int getShoptype() {
        return shoptype;
    }

    public int getStatus() {
        return status;
    }

    public List<Object> getStickerThumbList() {
        return stickerThumbList;
    }

    public String getThumburl() {
        return getTransformedUrl(URLDecoder.decode(thumburl));
    }

    public int getTipType() {
        return tipType;
    }

    /**
     * Get the name of this package.
     */
    public String getTitle() {
        return new TitleFormatter(URLDecoder.decode(title)).getTitle();
    }

    /**
     * Marks this as the default entry and blanks the text fields to "" so the decoding getters
     * never see null; id and category keep their values.
     */
    public void initDefaultValues() {
        defaultValue = true;
        description = "";
        packageurl = "";
        thumburl = "";
        imgurl = "";
        indexImgUrl = "";
        detailImgUrl = "";
        title = "";
        eventname = "";
    }

    public boolean isDefaultType() {
        return defaultValue;
    }

    public boolean isHotTag() {
        // tipType codes: 1 is hot, 2 is new; any other value sets neither tag.
        return tipType == 1;
    }

    public boolean isNewTag() {
        return tipType == 2;
    }

    public boolean isRecommended() {
        // Only the exact value 1 counts as recommended.
        return isRecommended == 1;
    }

    public boolean isResourceConsumption() {
        // shoptype codes: 1 locked, 2 video, 3 consumption; other values, such as the default 0,
        // match none of these checks.
        return shoptype == 3;
    }

    public boolean isResourceLocked() {
        return shoptype == 1;
    }

    public boolean isResourceVideo() {
        return shoptype == 2;
    }

    public boolean isShowTargetMask() {
        return isShowTargetMask;
    }

    private boolean isShowTargetMask = false;

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
    }

    public void setEventName(String eventname) {
        this.eventname = eventname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setIndexImgUrl(String indexImgUrl) {
        this.indexImgUrl = indexImgUrl;
    }

    public void setIsRecommend(int isRecommended) {
        this.isRecommended = isRecommended;
    }

    public void setPackageUrl(String packageurl) {
        this.packageurl = packageurl;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setShopTipType(int shopTipType) {
        this.shopTipType = shopTipType;
    }

    public void setShopType(int shoptype) {
        this.shoptype = shoptype;
    }

    public void setShowTargetMask(boolean isShowTargetMask) {
        this.isShowTargetMask = isShowTargetMask;
    }

    public void setThumbUrl(String thumburl) {
        this.thumburl = thumburl;
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints the raw, still-encoded fields and reports stickerThumbList by its size, or "null"
        // when it is unset.
        return "id = " + id + "， shoptype = " + shoptype + ", eventname = " + eventname + ", title = " + title + ", description = " + description + ", tipType = "
                + tipType + ", indexImgUrl = " + indexImgUrl + ", imgurl = " + imgurl + ", thumburl = " + thumburl + ", packageurl = " + packageurl + ", detailImagUrl = " + detailImgUrl +
                ", stickerThumbList = "+ (stickerThumbList == null ? "null" : stickerThumbList.size());
    }
}
