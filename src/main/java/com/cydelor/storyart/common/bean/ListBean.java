/*
 * Serializable list entry with id, title, file and URL fields. Equality compares id only, and st
 * is a transient runtime field.
 */
package com.cydelor.storyart.common.bean;

import java.io.Serializable;

public class ListBean implements Serializable {
  /**
   * Fixed so that copies serialized earlier keep deserializing after compatible changes.
   */
  private static final long serialVersionUID = -5036398362378059308L;
  private String fileName;
  private String iconUrl;
  private String iconUrlV2;
  private int id;
  private String packageUrl;
  private int resourceId;
  private String title;

  /**
   * Transient, so it comes back as 0 after deserialization.
   */
  public transient int st;

  public String getFileName() {
    return fileName;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public String getIconUrlV2() {
    return iconUrlV2;
  }

  public int getId() {
    return id;
  }

  public String getPackageUrl() {
    return packageUrl;
  }

  public int getResourceId() {
    return resourceId;
  }

  public String getTitle() {
    return title;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setIconUrlV2(String iconUrlV2) {
    this.iconUrlV2 = iconUrlV2;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setPackageUrl(String packageUrl) {
    this.packageUrl = packageUrl;
  }

  public void setResourceId(int resourceId) {
    this.resourceId = resourceId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public boolean equals(Object o) {
    // A null or another type falls back to Object identity, which gives false.
    if (o == null || !(o instanceof ListBean)) {
      return super.equals(o);
    }

    // Matching ids make two entries equal regardless of title or URLs.
    return this.getId() == ((ListBean) o).getId();
  }
}
