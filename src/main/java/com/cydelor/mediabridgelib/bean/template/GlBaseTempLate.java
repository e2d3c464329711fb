package com.cydelor.mediabridgelib.bean.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import filter.base.template.BaseTemplate;

/**
 * A GL template folder: an asset folder, or a folder on disk when localFile is set. Its
 * config.json holds the "params" list of {"name", "value"} objects.
 */
public class GlBaseTempLate extends BaseTemplate {

    public String mName;
    public String mParentName;
    public String mVertexShader;
    public String mFragmentShader;

    private final boolean mLocalFile;
    private JSONArray mParams;

    public GlBaseTempLate(Context context, String root) {
        this(context, root, false);
    }

    public GlBaseTempLate(Context context, String root, boolean localFile) {
        super(context, root);
        mLocalFile = localFile;
    }

    @Override
    protected InputStream openFileInputStream(String fullPath) {
        // Asset folders go through the base class; local ones read fullPath from disk.
        if (!mLocalFile) {
            return super.openFileInputStream(fullPath);
        }
        try {
            return new FileInputStream(fullPath);
        } catch (FileNotFoundException e) {
            // A missing file gives null, as getThumbnail expects, rather than an exception.
            return null;
        }
    }

    /**
     * Reads config.json once; without a root or a readable config there are no params.
     */
    protected synchronized void loadConfig() {
        // mParams is set only on success, so a missing, empty or malformed config is read again on
        // the next call.
        if (mParams != null || mRoot == null) {
            return;
        }
        String config = loadStringFile("config.json");
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONArray params = new JSONObject(config).optJSONArray("params");
            // A config without "params" counts as loaded with none, so it is not read again.
            mParams = params != null ? params : new JSONArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getParamsCount() {
        loadConfig();
        return mParams == null ? 0 : mParams.length();
    }

    public JSONObject getParam(int index) {
        loadConfig();
        // optJSONObject gives null for an index out of range or an entry that is not an object.
        return mParams == null ? null : mParams.optJSONObject(index);
    }

    /** The vertex shader given, else the folder's vertex.glsl. */
    public String getVertextShader() {
        // Only a null shader triggers a load; one that was given is kept as it is.
        if (mVertexShader == null && mRoot != null) {
            mVertexShader = loadStringFile("vertex.glsl");
        }
        return mVertexShader;
    }

    /** The fragment shader given, else the folder's fragment.glsl. */
    public String getFragmentShader() {
        if (mFragmentShader == null && mRoot != null) {
            mFragmentShader = loadStringFile("fragment.glsl");
        }
        return mFragmentShader;
    }

    public void setName(String name, String parentName) {
        mName = name;
        mParentName = parentName;
    }

    public String getParentName() {
        return mParentName;
    }

    public String getEnglishName() {
        return mName;
    }

    /** The folder's thumb.png, or null when it has none. */
    public Bitmap getThumbnail() {
        InputStream in = openFileInputStream(mRoot + "/thumb.png");
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
