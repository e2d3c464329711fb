/*
 * Reads an encrypted template.json under the base path and turns it into per-element layout
 * rectangles, types, masks, ids and starting bitmaps. Parsing is lazy: most getters call
 * ensureParsed, which parses only while elementRects is still null. parseElements first drops
 * ignored elements, then counts media and image elements and records any mediaIcon constraints. It
 * then fills parallel arrays indexed by element position. Getters hand out these internal arrays
 * directly, and recycle releases the bitmaps.
 */
package com.cydelor.storyart.core.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.storyart.R;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateLoader extends CipherAssetLoader {
    /**
     * Set to 1.0 when parseElements runs on a non-null object, and stays 0.0 otherwise.
     */
    private double duration = 0.0;
    /**
     * ensureParsed treats a non-null value as "already parsed". It stays null if parsing fails
     * before the arrays are allocated.
     */
    private RectF[] elementRects = null;
    private String[] imagePaths = null;
    private String[] maskPaths = null;
    private RectF[] clipRects = null;
    private String[] elementTypes = null;
    /**
     * Holds fractions in the same units as elementRects, taken from the last mediaIcon element. It
     * stays null when there is none.
     */
    public RectF mediaIconBounds;
    /**
     * Taken from the "constant" field of the mediaIcon's top constraint, and the one below from
     * its height constraint. Both stay 0 when those constraints are absent.
     */
    public float mediaIconTopConstant;
    public float mediaIconHeightConstant;

    /**
     * Allocated only when null, so an existing array and any bitmaps already in it are kept.
     */
    private Bitmap[] bitmaps = null;
    private int blurRadius = 0;
    /**
     * record blur element index
     */
    private int blurIndex = -1;
    /**
     * Comes from the last image element that has a refId.
     */
    private String refId = null;
    private Map<String, RectF> namedRects = null;
    private Bitmap lastImageBitmap = null;
    private boolean ready = true;
    /**
     * An entry stays 0 for an element without customIconId.
     */
    public int[] customIconIds = null;
    /**
     * Incremented while parsing and never reset.
     */
    public int mediaCount = 0;

    /**
     * Each element gets a row of two ints, which stay 0 when contentSize is absent. contentSize is
     * expected to hold at most two values.
     */
    private int[][] contentSizes = null;
    private String[] imageIds = null;

    public TemplateLoader(Context context, String basePath) {
        super(context, basePath);
    }

    /**
     * Returns at once for null input. A JSONException from any required field ("elements", "type",
     * "constraints", a percentage) propagates to ensureParsed and leaves the later arrays
     * unassigned.
     */
    private void parseElements(JSONObject obj) throws JSONException {
        if(obj == null) {
            return;
        }
        duration = 1.0;

        JSONArray source = obj.getJSONArray("elements");
        JSONArray elements = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = source.getJSONObject(i);
            if (!item.has("ignore")) { //没有 ignore 字段
                elements.put(item);
            } else if (item.getInt("ignore") == 0) { //有字段 ignore，且等于 0 时才有效
                elements.put(item);
            }
        }

        // Set by any clone_image element, wherever it appears in the list. It later stops blur
        // settings from being read.
        boolean hasEffectImage = false;
        int imageCount = 0;
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.getJSONObject(i);
            if(element.getString("type").equals("media")) {
                mediaCount += 1;
            }

            // This count covers both media and image elements and sizes every per-element array.
            if(element.getString("type").equals("media") || element.getString("type").equals("image")) {
                imageCount += 1;
            }

            if(element.getString("type").equalsIgnoreCase("clone_image")) {
                hasEffectImage = true;
            }

            // Each mediaIcon element overwrites the bounds from an earlier one.
            if (element.getString("type").equals("mediaIcon")) {
                mediaIconBounds = new RectF();
                JSONObject constraints = element.getJSONObject("constraints");
                if (constraints.has("left")) {
                    mediaIconBounds.left = (float)constraints.getJSONObject("left").getDouble("percentage");
                }
                if (constraints.has("right")) {
                    // Right and bottom percentages are insets from the far edge, so a right of 0.1
                    // gives right = 0.9.
                    mediaIconBounds.right = 1.0f - (float)constraints.getJSONObject("right").getDouble("percentage");
                }
                if (constraints.has("top")) {
                    mediaIconBounds.top = (float)constraints.getJSONObject("top").getDouble("percentage");
                    mediaIconTopConstant = (float)constraints.getJSONObject("top").getDouble("constant");
                }
                if (constraints.has("bottom")) {
                    mediaIconBounds.bottom = 1.0f - (float)constraints.getJSONObject("bottom").getDouble("percentage");
                } else {
                    mediaIconBounds.bottom = 1.0f;
                }
                // Width overrides the opposite inset. With left 0.2, right inset 0.1 and width
                // 0.5, right becomes 0.7, then left is recomputed as 0.7 - 0.5 = 0.2.
                if (constraints.has("width")) {
                    if (constraints.has("left")) {
                        mediaIconBounds.right = mediaIconBounds.left + (float)constraints.getJSONObject("width").getDouble("percentage");
                    }
                    if (constraints.has("right")) {
                        mediaIconBounds.left = mediaIconBounds.right - (float)constraints.getJSONObject("width").getDouble("percentage");
                    }
                }
                // Height overrides any bottom and is measured from top, which is 0 when no top is
                // given.
                if (constraints.has("height")) {
                    mediaIconBounds.bottom = mediaIconBounds.top + (float)constraints.getJSONObject("height").getDouble("percentage");
                    mediaIconHeightConstant = (float)constraints.getJSONObject("height").getDouble("constant");
                }
            }
        }

        // These arrays are replaced on each parse, while bitmaps below keeps its existing
        // contents.
        this.elementRects = new RectF[imageCount];
        this.clipRects = new RectF[imageCount];
        this.maskPaths = new String[imageCount];
        this.elementTypes = new String[imageCount];
        this.customIconIds = new int[imageCount];
        this.contentSizes = new int[imageCount][2];
        this.imageIds = new String[imageCount];
        this.ready = true;

        if (this.bitmaps == null) {
            this.bitmaps = new Bitmap[imageCount];
        }

        // Fills the arrays from the first imageCount filtered elements in list order, whatever
        // their type.
        for (int index = 0; index < imageCount; index++) {
            JSONObject elebet = elements.getJSONObject(index);
            JSONObject rect = elebet.getJSONObject("constraints");
            this.elementRects[index] = new RectF();
            if (rect.has("left")) {
                this.elementRects[index].left = (float)rect.getJSONObject("left").getDouble("percentage");
            }
            if (rect.has("right")) {
                this.elementRects[index].right = 1.0f - (float)rect.getJSONObject("right").getDouble("percentage");
            }
            if (rect.has("top")) {
                this.elementRects[index].top = (float)rect.getJSONObject("top").getDouble("percentage");
            }
            if (rect.has("bottom")) {
                this.elementRects[index].bottom = 1.0f - (float)rect.getJSONObject("bottom").getDouble("percentage");
            } else {
                this.elementRects[index].bottom = 1.0f;
            }
            if (rect.has("width")) {
                if (rect.has("left")) {
                    this.elementRects[index].right = this.elementRects[index].left + (float)rect.getJSONObject("width").getDouble("percentage");
                }
                if (rect.has("right")) {
                    this.elementRects[index].left = this.elementRects[index].right - (float)rect.getJSONObject("width").getDouble("percentage");
                }
            }
            if (rect.has("height")) {
                this.elementRects[index].bottom = this.elementRects[index].top + (float)rect.getJSONObject("height").getDouble("percentage");
            }

            // A separate RectF, so later changes to a clip rect don't alter the element rect.
            this.clipRects[index] = new RectF();
            this.clipRects[index].set(elementRects[index].left, elementRects[index].top,
                    elementRects[index].right, elementRects[index].bottom);

            this.elementTypes[index] = elebet.getString("type");
            if(elebet.has("mask")) {
                this.maskPaths[index] = elebet.getString("mask");
            }

            // A slot that already holds a bitmap is left untouched.
            if (this.bitmaps[index] == null) {
                if (this.elementTypes[index].equals("media")) {
					// A media slot gets the collage_empty drawable as its bitmap.
					this.bitmaps[index] = BitmapFactory.decodeResource(context.getResources(), R.drawable.collage_empty);
					if (elebet.has("customIconId")) {
					    customIconIds[index] = elebet.getInt("customIconId");
                    }

					if (elebet.has("contentSize")) {
					    JSONArray sizes = elebet.getJSONArray("contentSize");
					    for (int size = 0; size < sizes.length(); ++size) {
					        contentSizes[index][size] = sizes.getInt(size);
                        }
                    }

					if (elebet.has("imageId")) {
					    imageIds[index] = elebet.getString("imageId");
                    }

                } else if (this.elementTypes[index].equals("image")) {
					try {
						if (elebet.has("imageName")) {
						    // Joins basePath and imageName with no separator. If
						    // decodeFileRotated, given the screen width and height, returns null,
						    // the same path is decoded through openStream, so an encrypted asset
						    // is decrypted first.
						    this.bitmaps[index] = com.cydelor.common.utils.bitmap.BitmapUtils.decodeFileRotated(basePath + elebet.getString("imageName"), ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight());
						    if (this.bitmaps[index] == null) {
                                InputStream inputStream = this.openStream(basePath + elebet.getString("imageName"));
                                this.bitmaps[index] = BitmapFactory.decodeStream(inputStream);
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            }
                        }

					} catch (OutOfMemoryError | IOException outError) {
						outError.printStackTrace();
					}
					// Tracks the bitmap of the most recent image element, which may be null.
					lastImageBitmap = bitmaps[index];
					boolean shouldChange = false;
					if (elebet.has("changeColor")) {
						shouldChange = elebet.getBoolean("changeColor");
					}

					// Blur is read only when the template has no clone_image element. A later
					// blurred image replaces the radius and index of an earlier one.
					if(!hasEffectImage && elebet.has("blur")) {
						this.blurRadius = elebet.getInt("blur");
						this.blurIndex = index;
					}

					if(elebet.has("refId")) {
						this.refId = elebet.getString("refId");
					}

					// When the first element has a blur radius and the app's version code is above
					// 117, its decoded image is replaced with collage_empty.
					if (AppConfig.getInstance().getVersionCode() > 117 && this.blurRadius != 0 && index == 0) {
                        this.bitmaps[index] = BitmapFactory.decodeResource(context.getResources(), R.drawable.collage_empty);
					}
				}
			}
		}
	}

    /**
     * Synchronized, so concurrent getters can't parse twice. A missing template.json, or a JSON
     * error before the arrays exist, is logged and leaves elementRects null, so the next getter
     * call tries again.
     */
    private synchronized void ensureParsed() {
        if(this.basePath == null) {
            return;
        }

        if(this.elementRects != null) {
            return;
        }

        BZLogUtil.d("Template", "Parse Template");
        // Uses the inherited readText, so basePath + "/template.json" is opened and decrypted by
        // the overridden openStream.
        String json = readText("template.json");
        if(json == null) {
            BZLogUtil.e("Template", "json == nullptr");
            return;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            parseElements(obj);
        } catch (JSONException e) {
            BZLogUtil.e("Template", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * lastImageBitmap is taken from one of the slots, so the same bitmap can be passed to
     * recycling twice.
     */
    public void recycle() {
        BitmapUtils.recycleBitmaps(bitmaps);
        BitmapUtils.recycleBitmaps(lastImageBitmap);
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Returns the internal array, so the caller and this loader share changes. It is null when no
     * parse reached allocation.
     */
    public Bitmap[] getBitmaps() {
        ensureParsed();
        if (this.bitmaps == null) {
            return null;
        }
        return this.bitmaps;
    }

	/**
	 * The index must be within imagePaths. An empty entry gives null, and any other entry is
	 * loaded and decrypted from basePath + "/" + entry.
	 */
	public Bitmap getImage(int index) {
        ensureParsed();
        if(this.imagePaths == null) {
            return null;
        }

	    if(this.imagePaths[index].isEmpty()) {
	        return null;
        } else {
            return loadBitmap(basePath + "/" + this.imagePaths[index]);
        }
    }

    /**
     * Needs namedRects to be non-null and a non-empty name. It then loads and decrypts basePath +
     * "/" + name.
     */
    public Bitmap getNamedImage(String name) {
        ensureParsed();
        if(this.namedRects == null) {
            return null;
        }
        if(TextUtils.isEmpty(name)) {
            return null;
        } else {
            return loadBitmap(basePath + "/" + name);
        }
    }

    /**
     * Doesn't call ensureParsed itself, though getImage does. Equal paths share one Bitmap: for
     * paths [a, b, a], index 2 reuses index 0's bitmap. A null earlier result leads to a fresh
     * decode attempt.
     */
    public Bitmap[] loadImages()
    {
        if(this.imagePaths == null) {
            return null;
        }
        Bitmap[] bitmaps = new Bitmap[this.imagePaths.length];
        for(int i = 0; i < this.imagePaths.length; ++i)
        {
            for(int j = 0; j < i; ++j) {
                if(this.imagePaths[i].equals(this.imagePaths[j])) {
                    bitmaps[i] = bitmaps[j];
                }
            }

            if(bitmaps[i] == null) {
                bitmaps[i] = getImage(i);
            }
        }

        return bitmaps;
    }

    /**
     * Returns null before a successful parse or when the element has no mask. The index must be
     * below the element count.
     */
    public Bitmap getMask(int index) {
        ensureParsed();
        if(this.maskPaths == null) {
            return null;
        }

        if(TextUtils.isEmpty(this.maskPaths[index])) {
            return null;
        } else {
            return loadBitmap(basePath + "/" + this.maskPaths[index]);
        }
    }

    public double getDuration() {
        ensureParsed();
        return duration;
    }

    public Bitmap getLastImage() {
        ensureParsed();
        return this.lastImageBitmap;
    }

    /**
     * Doesn't trigger parsing. Returns -1 until a parse records a blurred image element.
     */
    public int getBlurIndex() {
        return this.blurIndex;
    }

    public String getRefId() {
        ensureParsed();
        return this.refId;
    }

    public int getBlurRadius() {
        ensureParsed();
        return blurRadius;
    }

    public RectF[] getElementRects() {
        ensureParsed();
        return elementRects;
    }

    /**
     * -1 marks an unparsed template, unlike 0 for a template with no media or image elements.
     */
    public int getElementCount() {
        ensureParsed();
        if(this.elementRects == null) {
            return -1;
        } else {
            return this.elementRects.length;
        }
    }

    public Map<String, RectF> getNamedRects() {
        ensureParsed();
        return this.namedRects;
    }

    public RectF[] getClipRects() {
        ensureParsed();
        return clipRects;
    }

    /**
     * Returns null before parsing, since it doesn't call ensureParsed.
     */
    public int[] getCustomIconIds() {
        return customIconIds;
    }

    public int[][] getContentSizes() {
        ensureParsed();
	    return contentSizes;
    }

    public String[] getImageIds() {
        ensureParsed();
	    return imageIds;
    }

    public String[] getElementTypes() {
        ensureParsed();
        return elementTypes;
    }
}
