/*
 * Represents a shader filter on the GL template base, built either from a root directory or from
 * vertex and fragment shader sources given directly. The filter type is read lazily from type.json
 * under the root and then cached. The strength comes from a parameter named percent in the
 * inherited parameter list. Equality, display text and the localized category name come from the
 * root and from the names passed to setName.
 */
package com.cydelor.mediabridgelib.bean;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.mediabridgelib.bean.template.GlBaseTempLate;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <blockquote><pre>
 * filter目录中：
 * --filter name
 *   --type.json  //滤镜类型
 * </pre></blockquote><p>
 *
 */
public class Filter extends GlBaseTempLate {

    public static final int FILTER_TYPE_NORMAL = 0;//默认类型
    public static final int FILTER_TYPE_SHARE_TO_UNLOCK = 1;//需要分享解锁
    public static final int FILTER_LOCK_TYPE_SHARE = 2;

    public static final float DEF_STRENGTH = 0.7f;

    /**
     * -1 means the type has not been read yet; getType replaces it on its first call.
     */
    private int mType = -1;
    protected String mCategoryNameZh = "";

    public Filter(Context context, String root) {
        super(context, root);
    }

    /**
     * Passes a null root and sets the shader sources on the inherited fields directly.
     */
    public Filter(Context context, String vertexShader, String fragShader) {
        super(context, null);
        mVertexShader = vertexShader;
        mFragmentShader = fragShader;

    }

    public Filter(Context context, String root, boolean localFile) {
        super(context, root, localFile);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Two filters are equal when their roots are equal. A filter whose mRoot is null, as it is
        // for the shader-only constructor, equals only itself.
        if (obj instanceof Filter) {
            if (mRoot != null && mRoot.equals(((Filter) obj).mRoot)) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    public String getCategoryName(Locale locale) {
        // Compares by value with the Chinese Locale constants; any other locale falls through to
        // mParentName.
        if (Locale.CHINA.equals(locale) ||
                Locale.CHINESE.equals(locale) ||
                Locale.SIMPLIFIED_CHINESE.equals(locale) ||
                Locale.TRADITIONAL_CHINESE.equals(locale)) {
            return mCategoryNameZh;
        } else {
            return mParentName;
        }
    }

    /**
     * Returns the first parameter named percent whose value differs from 0.7, the default
     * strength; e.g. percent=0.7 followed by percent=0.4 yields 0.4, and a lone percent=0.7 still
     * yields the default 0.7.
     */
    public float getPercent() {
        float percent = DEF_STRENGTH;
        int size = getParamsCount();
        for (int i = 0; i < size; i++) {
            JSONObject obj = getParam(i);
            try {
                String name = obj.getString("name");
                if (!TextUtils.isEmpty(name) && name.equals("percent")) {
                    float tmp = (float) obj.getDouble("value");
                    if (tmp != 0.7f) {
                        percent = tmp;
                        return percent;
                    }
                }
            } catch (JSONException e) {
                // parameter without name/value is skipped
            }
        }
        return percent;
    }

    /**
     * Reads type.json once. A missing file, or JSON without an integer type, leaves
     * FILTER_TYPE_NORMAL, and that result is cached too; other read errors are printed and also
     * keep the normal type.
     */
    public int getType() {
        if (mType == -1) {
            mType = FILTER_TYPE_NORMAL;
            InputStream is = openFileInputStream(mRoot + "/type.json");
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                try {
                    StringBuilder content = new StringBuilder();
                    // Reads in chunks of up to 512 chars until read returns no more characters,
                    // appending each chunk.
                    char[] c = new char[512];
                    int len;
                    while ((len = isr.read(c)) > 0) {
                        content.append(c, 0, len);
                    }
                    try {
                        JSONObject root = new JSONObject(content.toString());
                        mType = root.getInt("type");
                    } catch (JSONException e1) {
                        mType = FILTER_TYPE_NORMAL;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs once the stream is open, whether reading succeeds or fails; closing the
                    // reader also closes the underlying stream.
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return mType;
    }

    /**
     * Overrides only to make the inherited loading synchronized on this filter.
     */
    @Override
    protected synchronized void loadConfig() {
        super.loadConfig();
    }

    /**
     * Keeps the Chinese category name that getCategoryName returns for Chinese locales, and passes
     * the name and category to the base setName.
     */
    public void setName(String string, String categoryName, String categoryNameZh) {
        super.setName(string, categoryName);
        this.mCategoryNameZh = categoryNameZh;
    }

    /**
     * Falls back to the root path when there is no parent name; otherwise joins the parent and
     * name with a slash, e.g. category/name.
     */
    @Override
    public String toString() {
        if (mParentName == null) {
            return mRoot;
        }
        return mParentName + "/" + mName;
    }
}
