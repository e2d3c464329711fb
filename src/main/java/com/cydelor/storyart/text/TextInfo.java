package com.cydelor.storyart.text;

import com.cydelor.storyart.bean.StaticElement;

/**
 * A text of a dynamic template as the user left it: its element, the replacement text, and whether
 * it was edited (dirty) or is selected; such texts are not drawn through the template's Lottie.
 */
public class TextInfo {
    public StaticElement element;
    /**
     * Drawn instead of the element's own text once the text is dirty.
     */
    public String text;
    public boolean dirty;
    public boolean selected;
}
