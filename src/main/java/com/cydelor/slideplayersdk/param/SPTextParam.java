package com.cydelor.slideplayersdk.param;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text or logo settings for a dynamic text layer, by key. Numbers are kept as Float; "layerId" and
 * "index" also set the fields the engine routes by.
 */
public class SPTextParam extends SPResParam {
    private static final List<String> STRING_KEYS = Arrays.asList("text", "fontPath", "logoPath", "textColor", "secondColor");
    private static final List<String> FLOAT_KEYS = Arrays.asList("layerId", "index", "textType", "rotate", "startMS", "endMS",
            "textGravity", "paintStyle", "strokeWidth", "fontSize", "lineSpacing", "charSpacing", "shadowOffset");

    public int index;
    private final Map<String, Object> params = new HashMap<>();

    @Override
    public int getResType() {
        return 4;
    }

    /**
     * put accepts any key and checks neither list. The lists only tell callers how to read a key's
     * value.
     */
    public static boolean isValueString(String key) {
        return STRING_KEYS.contains(key);
    }

    public static boolean isValueFloat(String key) {
        return FLOAT_KEYS.contains(key);
    }

    public void put(String key, Object value) {
        // Every Number is stored as a Float, so an Integer 3 reads back as 3.0f. Other values are
        // stored as given.
        if (value instanceof Number) {
            float f = ((Number) value).floatValue();
            if ("layerId".equals(key)) {
                // The cast truncates, so 2.9 gives layerId 2.
                layerId = (int) f;
            } else if ("index".equals(key)) {
                index = (int) f;
            }
            value = f;
        }
        // A repeated key replaces the earlier value.
        params.put(key, value);
    }

    /**
     * This is the live map, not a copy. Changes made through it do not update the layerId and
     * index fields.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "SPTextParam{layerId=" + layerId + ", index=" + index + ", params=" + params + '}';
    }
}
