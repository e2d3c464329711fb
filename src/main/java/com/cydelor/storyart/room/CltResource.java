package com.cydelor.storyart.room;

import com.cydelor.storyart.common.bean.CateBean;

/**
 * One row of table_clt: a collected template, keyed by its folder path.
 */
public class CltResource {
    /**
     * The template folder path. It has no setter and is written directly.
     */
    public String resourcePath;
    private String iconUrl;
    private int resourceType;
    private String productId;
    private String id;
    private String eventTemplateName;
    /**
     * A boxed Long, so it can be null. Unboxing a null value throws.
     */
    private Long dateTime;
    private CateBean cat;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventTemplateName() {
        return eventTemplateName;
    }

    public void setEventTemplateName(String eventTemplateName) {
        this.eventTemplateName = eventTemplateName;
    }

    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    public CateBean getCat() {
        return cat;
    }

    public void setCat(CateBean cat) {
        this.cat = cat;
    }

    /**
     * These five getters are aliases of resourcePath, iconUrl, eventTemplateName, id and cat. Each
     * returns the same field as its plain counterpart, so a setter changes both.
     */
    public String getTemplatePath() {
        return resourcePath;
    }

    public String getImagePath() {
        return iconUrl;
    }

    public String getTemplateName() {
        return eventTemplateName;
    }

    public String getTemplateId() {
        return id;
    }

    public CateBean getCateBean() {
        return cat;
    }
}
