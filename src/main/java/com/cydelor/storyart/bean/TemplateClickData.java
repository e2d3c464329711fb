package com.cydelor.storyart.bean;

/**
 * A tap on a template of the detail lists: its position in the list shown and its category, posted
 * to the detail screen on TEMPLATE_DETAIL_ADAPTER_TO_ACTIVITY_KEY.
 */
public class TemplateClickData {
    /**
     * The position within the list the tap came from, either resourceList or resourceList1_1; read
     * it with the matching find method.
     */
    private final int position;
    private final CategoryTemplate categoryTemplate;

    public TemplateClickData(int position, CategoryTemplate categoryTemplate) {
        this.position = position;
        this.categoryTemplate = categoryTemplate;
    }

    public int getPosition() {
        return position;
    }

    public CategoryTemplate getCategoryTemplate() {
        return categoryTemplate;
    }
}
