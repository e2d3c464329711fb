/*
 * Makeup parameters held in six item slots. Each item gives a type, a resource path, an intensity,
 * a rectangle and a link to a next item. The object is empty exactly when every slot is null.
 */
package com.cydelor.render.param;

import android.graphics.Rect;

public class ParamMakeup extends EffectParam {

    private static Rect[] presetRects = {
            new Rect(0, 0, 0, 0),
            new Rect(252, 370, 752, 490),
            new Rect(222, 445, 752, 835),
            new Rect(220, 300, 750, 900),
            new Rect(246, 319, 758, 575),
            new Rect(246, 319, 758, 575),
            new Rect(246, 319, 758, 575),
            new Rect(0, 0, 0, 0),
            new Rect(0, 0, 0, 0),
            new Rect(0, 0, 0, 0)
    };

    public static class MakeupItem {
        public int type;
        public String path;
        public float intensity;
        public Rect rect;
        public MakeupItem next;
    }

    private MakeupItem selectedItem = null;

    /**
     * Fixed at six slots; isEmpty counts a null slot as unused.
     */
    private MakeupItem[] items = new MakeupItem[6];

    @Override
    public boolean isEmpty() {
        for (MakeupItem item : items) {
            if (item != null) return false;
        }
        return true;
    }

    public MakeupItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Prints only the class name with empty braces; the item contents are not included.
     */
    @Override
    public String toString() {
        return "ParamMakeup{" +
                '}';
    }
}
