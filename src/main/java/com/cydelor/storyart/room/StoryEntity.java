package com.cydelor.storyart.room;

import com.cydelor.storyart.common.bean.CateBean;

/**
 * One row of table_mystory_clt: a saved story's folder, its thumbnail and its template type.
 */
public class StoryEntity {
    private int storyId;
    public String path;
    public String shcutImagePath;
    private Long dateTime;
    private int resourceType;
    private boolean oldEditMode;
    private CateBean cateBean;

    public int getStoryId() {
        return storyId;
    }

    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }

    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Writes the same field as setDateTime. It takes a primitive, so it can never store null.
     */
    public void setCreateTime(long time) {
        this.dateTime = time;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Another name for resourceType.
     */
    public int getType() {
        return resourceType;
    }

    public boolean isOldEditMode() {
        return oldEditMode;
    }

    public void setOldEditMode(boolean oldEditMode) {
        this.oldEditMode = oldEditMode;
    }

    /**
     * Another setter for oldEditMode, so the two setters overwrite each other.
     */
    public void setOldTemplate(boolean oldTemplate) {
        this.oldEditMode = oldTemplate;
    }

    public CateBean getCateBean() {
        return cateBean;
    }

    public void setCateBean(CateBean cateBean) {
        this.cateBean = cateBean;
    }

    /**
     * getEntryInfo and getConfig both return cateBean.
     */
    public CateBean getEntryInfo() {
        return cateBean;
    }

    public CateBean getConfig() {
        return cateBean;
    }

    public String getPath() {
        return path;
    }

    /**
     * The same field as getPath.
     */
    public String getDirPath() {
        return path;
    }

    /** The story's thumbnail. */
    public String getFileName() {
        return shcutImagePath;
    }
}
