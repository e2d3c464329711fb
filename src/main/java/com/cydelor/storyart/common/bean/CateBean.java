/*
 * Holds one downloadable resource entry as a serializable bean with plain getters and setters,
 * plus a few derived views: a background color without '#', description text resolved through
 * NameUtil, a square-ratio check and a mapping of the numeric resource type onto ResType. Equality
 * goes by id alone. The transient fields exist only at runtime and do not survive serialization.
 */
package com.cydelor.storyart.common.bean;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.cydelor.storyart.common.media.NameUtil;

import java.io.Serializable;

public class CateBean implements Serializable {
  /**
   * Fixed so that serialized copies, such as those PrefsUtil stores, still read back after
   * compatible field changes.
   */
  private static final long serialVersionUID = 6268444349032515237L;

  private int id;
  private String iconUrl;
  private int category;
  private int status;
  private int appId;
  private int packageSize;
  private int priority;
  private int resourceType;
  private int isRecommend;
  private String bgColor;
  private String packageUrl;
  private String fileName;
  private boolean isLocalResource;
  private String description;
  private String videoRatio;
  private int subscriptType;
  private int strategy;
  private int tipType;
  private int lockType;
  private String price;
  private String productId;
  private boolean hasPurchased;
  /**
   * Transient, so it reads as 0 after deserialization.
   */
  public transient int st;

  public int getAppId() {
    return appId;
  }

  public String getBgColor() {
    // Removes every '#', so "#FF8800" yields "FF8800"; bgColor must be set first, because replace
    // is called on it directly.
    return bgColor.replace("#", "");
  }

  public int getCategory() {
    return category;
  }

  public String getDescription() {
    // Passes NameUtil the marker en":" with the raw description, while getDisplayDescription hands
    // the whole string to NameUtil's localized lookup.
    return NameUtil.extractJsonValue("en\":\"", description);
  }

  public String getDisplayDescription() {
    return NameUtil.getLocalizedText(description);
  }

  public String getFileName() {
    return fileName;
  }

  public boolean getHasPurchased() {
    return hasPurchased;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public int getId() {
    return id;
  }

  public String getIdOfString() {
    // String form of id, so 42 gives "42".
    return id + "";
  }

  public int getIsRecommend() {
    return isRecommend;
  }

  public int getLockType() {
    return lockType;
  }

  public int getPackageSize() {
    return packageSize;
  }

  public String getPackageUrl() {
    return packageUrl;
  }

  public String getPrice() {
    return price;
  }

  public int getPriority() {
    return priority;
  }

  public String getProductId() {
    return productId;
  }

  public int getResourceType() {
    return resourceType;
  }

  public int getStatus() {
    return status;
  }

  public int getStrategy() {

    return strategy;
  }

  public int getSubscriptType() {
    return subscriptType;
  }

  public int getTipType() {
    return tipType;
  }

  /**
   * Transient and never filled from serialized data, so it is null after deserialization until
   * setTypeface runs again.
   */
  private transient Typeface mTypeface = null;

  public Typeface getTypeface() {
    return mTypeface;
  }

  public String getVideoRatio() {
    return videoRatio;
  }

  @Override
  public boolean equals(Object o) {
    // A null or a non-CateBean falls back to Object identity, which gives false for both.
    if (o == null || !(o instanceof CateBean)) {
      return super.equals(o);
    }

    // Two beans with the same id are equal even when every other field differs.
    return this.getId() == ((CateBean) o).getId();
  }

  public boolean isLocalResource() {
    return isLocalResource;
  }

  public boolean isRatioSquare() {
    // The match ignores case; null, empty or "16:9" return false.
    return !TextUtils.isEmpty(videoRatio) && videoRatio.equalsIgnoreCase("1:1");
  }

  public ResType resType() {
    // Only codes 1, 7, 9 and 12 map to a type, and any other value, such as 3, gives ResType.NULL.
    switch (resourceType) {
      case 1:
        return ResType.LOCAL;
      case 7:
        return ResType.STILL;
      case 9:
        return ResType.ANI;
      case 12:
        return ResType.MV;
      default:
        return ResType.NULL;
    }
  }

  public void setAppId(int appId) {
    this.appId = appId;
  }

  public void setBgColor(String bgColor) {
    this.bgColor = bgColor;
  }

  public void setCategory(int category) {
    this.category = category;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setHasPurchased(boolean hasPurchased) {
    this.hasPurchased = hasPurchased;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setIsRecommend(int isRecommend) {
    this.isRecommend = isRecommend;
  }

  public void setLocalResource(boolean localResource) {
    isLocalResource = localResource;
  }

  public void setLockType(int lockType) {
    this.lockType = lockType;
  }

  public void setPackageSize(int packageSize) {
    this.packageSize = packageSize;
  }

  public void setPackageUrl(String packageUrl) {
    this.packageUrl = packageUrl;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setResourceType(int resourceType) {
    this.resourceType = resourceType;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setStrategy(int strategy) {
    this.strategy = strategy;
  }

  public void setSubscriptType(int subscriptType) {
    this.subscriptType = subscriptType;
  }

  public void setTipType(int tipType) {
    this.tipType = tipType;
  }

  public void setTypeface(Typeface typeface) {
    mTypeface = typeface;
  }

  public void setVideoRatio(String videoRatio) {
    this.videoRatio = videoRatio;
  }

  /**
   * The resource kinds that resType can return; NULL covers unknown codes.
   */
  public enum ResType {
    ANI,
    STILL,
    LOCAL,
    NULL,
    MV,
  }
}
