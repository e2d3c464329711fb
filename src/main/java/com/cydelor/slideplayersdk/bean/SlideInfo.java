/*
 * Parses a slide description JSON into canvas size, duration, frame rate, filter name and a list
 * of layers whose relative paths are joined to the slide folder. Layers are kept both in a list in
 * JSON order and in a TreeMap keyed by layer index. SlideLayer is an inner class, so its default
 * rect and normalization read the outer width and height, which parseJson sets before parsing any
 * layer. A JSON error stops parsing and keeps whatever was read before it.
 */
package com.cydelor.slideplayersdk.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.type.TypeMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideInfo {

    private int width;
    private int height;

    private int lifetime;
    private int fps;
    private String filter;


    /**
     * Keyed by layer index, so two layers sharing an index leave only the later one here while the
     * list keeps both.
     */
    @Deprecated
    private TreeMap<Integer, SlideLayer> layerMap = new TreeMap<>();

    private List<SlideLayer> layers = new ArrayList<>();

    private String basePath;

    /**
     * Parsing runs at once; null or empty content leaves numbers at zero and no layers.
     */
    public SlideInfo(String slideFolderPath, String content) {
        this.basePath = slideFolderPath;
        parseJson(content);
    }

    private void parseJson(String content) {
        layers.clear();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            jsonObject.optString("version");
            width = jsonObject.optInt("w");
            height = jsonObject.optInt("h");
            lifetime = jsonObject.optInt("lifetime");
            fps = jsonObject.optInt("fps");
            // optString gives "" when "filter" is absent, so getFilter does not return null after
            // a successful parse.
            filter = jsonObject.optString("filter");
            layerMap = new TreeMap<>();
            JSONArray layerList = jsonObject.optJSONArray("layers");
            if (layerList != null) {
                int size = layerList.length();
                for (int i = 0; i < size; i++) {
                    JSONObject item = layerList.optJSONObject(i);
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // parse.
                    if (item == null) {
                        continue;
                    }
                    SlideLayer slideLayer = new SlideLayer();
                    slideLayer.parse(basePath, item);
                    layers.add(slideLayer);
                    layerMap.put(slideLayer.index, slideLayer);
                }
            }
        } catch (JSONException e) {
            LogUtils.logError("SlideInfo", "parse slide info json error :" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Ignores null; otherwise appends to the list and, like parsing, replaces any map entry with
     * the same index.
     */
    public void addLayer(SlideLayer slideLayer) {
        if (slideLayer == null) {
            return;
        }
        layers.add(slideLayer);
        if (layerMap != null) {
            layerMap.put(slideLayer.index, slideLayer);
        }
    }

    /**
     * Only builds the layer; it is not added until passed to addLayer, and its path and rect stay
     * null.
     */
    public SlideLayer createLayer(int index, String type, int typeCode, int blend) {
        SlideLayer slideLayer = new SlideLayer();
        slideLayer.index = index;
        slideLayer.type = type;
        slideLayer.typeCode = typeCode;
        slideLayer.blend = blend;
        return slideLayer;
    }

    public int getLifetime() {
        return lifetime;
    }

    public int getFps() {
        return fps;
    }

    public String getFilter() {
        return filter;
    }

    public int getHeight() {
        return height;
    }

    public List<SlideLayer> getLayers() {
        return layers;
    }

    /**
     * Converts milliseconds to seconds, multiplies by fps, truncates and adds one for the starting
     * frame: lifetime 3000 at 25 fps gives 75 + 1 = 76, and 500 ms at 30 fps gives 15 + 1 = 16
     * thanks to the float math.
     */
    public int getFrameCount() {
        return (int) (getLifetime() * 1.0f / 1000 * getFps()) + 1;
    }

    public String getBasePath() {
        return basePath;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Being non-static, each layer reads the width and height of the SlideInfo that created it.
     */
    public class SlideLayer {
        private int index;
        private int blend;
        private String type;
        private int typeCode = 0;

        private String path;
        private RectF rect;
        private RectF normalizedRect;

        private int tag;

        SlideLayer() {

        }

        private void parse(String basePath, JSONObject jsonObject) {
            index = jsonObject.optInt("index");
            blend = jsonObject.optInt("blend");
            type = jsonObject.optString("type");
            path = jsonObject.optString("path");
            // 相对路径拼接到模板目录下
            if (!CommonFileUtil.isFullPath(path)) {
                path = basePath + "/" + path;
            }
            // The numeric code comes from the type string through TypeMapper.
            typeCode = TypeMapper.parseType(type);
            JSONArray rectArray = jsonObject.optJSONArray("rect");
            rect = new RectF();
            // A missing rect or one with fewer than four numbers covers the whole canvas.
            if (rectArray == null || rectArray.length() < 4) {
                rect.left = 0;
                rect.top = 0;
                rect.right = width;
                rect.bottom = height;
            } else {
                // The array holds x, y, width and height; [10, 20, 100, 50] gives left 10, top 20,
                // right 110, bottom 70.
                rect.left = (float) rectArray.optDouble(0);
                rect.top = (float) rectArray.optDouble(1);
                rect.right = rect.left + (float) rectArray.optDouble(2);
                rect.bottom = rect.top + (float) rectArray.optDouble(3);
            }
        }

        public int getBlend() {
            return blend;
        }

        public int getTypeCode() {
            return typeCode;
        }

        public int getIndex() {
            return index;
        }

        /**
         * 返回一个归一的（0-1）矩形坐标数据.
         * 其中，(left,top)为左上角，(right,bottom)为右下角
         */
        public RectF getNormalizedRect() {
            // Layers from createLayer have no rect and get a fresh full unit rect on each call.
            if (rect == null) {
                return new RectF(0, 0, 1, 1);
            }
            // Computed once and cached; with rect 10,20,110,70 on a 200x100 canvas this gives
            // 0.05, 0.2, 0.55, 0.7, and a zero width or height yields infinite or NaN values
            // instead of an exception.
            if (normalizedRect == null) {
                float left = rect.left / width;
                float top = rect.top / height;
                float right = rect.right / width;
                float bottom = rect.bottom / height;
                normalizedRect = new RectF(left, top, right, bottom);
            }
            return normalizedRect;
        }

        public String getPath() {
            return path;
        }

        public int getTag() {
            return tag;
        }

        public String getType() {
            return type;
        }
    }
}
