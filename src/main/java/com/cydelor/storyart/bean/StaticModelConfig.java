package com.cydelor.storyart.bean;

import java.util.List;

/**
 * A static template's template.json (or a saved story's template_config.json) as read by Gson:
 * its elements, and the folder it was read from.
 */
public class StaticModelConfig {
    /**
     * Null when the JSON has no elements key.
     */
    private List<StaticElement> elements;
    /**
     * Set with setRootPath after parsing, and null until then unless the JSON carries it.
     */
    private String rootPath;

    public List<StaticElement> getElements() {
        return elements;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}
