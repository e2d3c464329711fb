package com.cydelor.advanceditor.editbase;

/**
 * Editor-wide sizes: the display height the display view last reported, and the bottom panel and
 * bar heights (200 and 48 px, as the base view's layout code describes them).
 */
public class EditorConfig {
    /**
     * Created when the class loads; there is one shared instance per process.
     */
    private static final EditorConfig INSTANCE = new EditorConfig();

    /**
     * Stays 0 until setDisplayHeight is called, so readers may see 0.
     */
    private int displayHeight = 0;
    private int bottomPanelHeight = 200;
    private int bottomBarHeight = 48;

    public static EditorConfig getInstance() {
        return INSTANCE;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getBottomPanelHeight() {
        return bottomPanelHeight;
    }

    public int getBottomBarHeight() {
        return bottomBarHeight;
    }
}
