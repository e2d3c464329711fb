/*
 * Describes a collage layout read lazily from config.json under the root directory, giving an
 * aspect ratio, cell rectangles and optional cover image names per cell. Many methods call
 * loadConfig first; it parses the file once and caches the arrays, and later calls return early
 * once mCells is set. Cell thumbnails, icons and covers are decoded through the inherited bitmap
 * helpers, relative to the same root.
 */
package com.cydelor.mediabridgelib.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import c.b.c.c_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collage extends c_2 {
	public static final int LOCK_TYPE_NONE = 0;
	public static final int LOCK_TYPE_FB = 1;

	private static final String CONFIG_FILE = "config.json";
	protected static final String ICON_WHITE = "icon_white.png";
	protected static final String ICON_BLACK = "icon_black.png";

	private double mAspectRatio = 1d;
	private RectF[] mCells = null;
	private RectF[] mCellsWithOutAspect = null;
	private String[] mCovers = null;
	private String[] mEmojis = null;

	private static boolean isFacebookUnlock = false;

	public int lockType = LOCK_TYPE_NONE;

	public Collage(Context context, String root) {
		super(context, root);
	}
	
	/**
	 * Synchronized so that concurrent callers do not parse at the same time. Returns without work
	 * when there is no root, when the cells are already loaded, or when the file cannot be read; a
	 * missing aspect_ratio defaults to 1.
	 */
	private synchronized void loadConfig(){
		if(mRoot == null){
			return;
		}
		if(mCells != null){
			return;
		}
		String json = loadStringFile(CONFIG_FILE);
		if(json == null){
			return;
		}
		try {
			JSONObject root = new JSONObject(json);
			mAspectRatio = root.optDouble("aspect_ratio", 1d);

			JSONArray cells = root.getJSONArray("cells");
			int cellsCount = cells.length();
			mCells = new RectF[cellsCount];
			mCellsWithOutAspect = new RectF[cellsCount];
			for(int i = 0; i < cellsCount; i++){
				JSONArray cn = cells.getJSONArray(i);
				mCells[i] = new RectF();
				// Horizontal edges are scaled by the aspect ratio and vertical edges are kept;
				// e.g. with aspect_ratio 1.5 the cell [0, 0, 0.5, 1] becomes left 0, top 0, right
				// 0.75, bottom 1.
				mCells[i].left = (float) (cn.getDouble(0) * mAspectRatio);
				mCells[i].top = (float) cn.getDouble(1);
				mCells[i].right = (float) (cn.getDouble(2) * mAspectRatio);
				mCells[i].bottom = (float) cn.getDouble(3);

				// The same cell kept in its raw, unscaled config coordinates.
				mCellsWithOutAspect[i] = new RectF();
				mCellsWithOutAspect[i].left = (float) cn.getDouble(0);
				mCellsWithOutAspect[i].top = (float) cn.getDouble(1);
				mCellsWithOutAspect[i].right = (float) cn.getDouble(2);
				mCellsWithOutAspect[i].bottom = (float) cn.getDouble(3);
			}
			if(root.has("covers")){
				JSONArray covers = root.getJSONArray("covers");
				// One cover name per cell; a covers array shorter than the cells array makes
				// getString throw a JSONException, which the catch below prints.
				mCovers = new String[cellsCount];
				for(int i = 0; i < cellsCount; i++){
					mCovers[i] = covers.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static void openFacebookLock(){
		isFacebookUnlock = true;
	}

	public Bitmap createCellCover(int cellIndex) {
		loadConfig();
		if(mCovers == null){
			return null;
		}
		// An empty cover name means the cell has no cover.
		if(mCovers[cellIndex].isEmpty()){
			return null;
		}else{
			return createBitmap(mRoot + "/" + mCovers[cellIndex]);
		}
	}

	public Bitmap createCellThumb(int cellIndex) {
		return createBitmapScaledByDPI("cell" + cellIndex + ".png");
	}
	
	/**
	 * Reads mCovers directly without loading the config, so it returns null unless another call
	 * has already loaded it.
	 */
	public Bitmap[] createCovers(){
		if(mCovers == null){
			return null;
		}
		Bitmap[] covers = new Bitmap[mCovers.length];
		for(int i = 0; i < mCovers.length; i++){
			// Cells that share a cover name reuse the bitmap decoded for the earlier cell; e.g.
			// covers [a, b, a] decode a and b once each, and index 2 reuses index 0.
			for(int j = 0; j < i; j++){
				if(mCovers[i].equals(mCovers[j])){
					covers[i] = covers[j];
				}
			}
			if(covers[i] == null){
				covers[i] = createCellCover(i);
			}
		}
		return covers;
	}

	public double getAspectRatio() {
		loadConfig();
		return mAspectRatio;
	}

	/**
	 * Width over height of the scaled cell, or -1 when there is no config or the index is out of
	 * range; e.g. a scaled cell 0.75 wide and 1 high gives 0.75.
	 */
	public double getAspectRatio(int cellIndex) {
		loadConfig();
		if(mCells == null){
			return -1;
		}
		if(cellIndex < 0 || cellIndex >= mCells.length){
			return -1;
		}
		return mCells[cellIndex].width() / mCells[cellIndex].height();
	}

	public RectF[] getCells() {
		loadConfig();
		return mCells;
	}

	/**
	 * -1 signals that no config could be loaded, which keeps it apart from a config with zero
	 * cells.
	 */
	public int getCellsCount() {
		loadConfig();
		if(mCells == null){
			return -1;
		}
		return mCells.length;
	}

	public RectF[] getCellsWithOutAspect() {
		loadConfig();
		return mCellsWithOutAspect;
	}

	public String[] getEmojis() {
		loadConfig();
		return mEmojis;
	}

	public Bitmap getIcon(boolean isWhite){
		if(isWhite){
			return createBitmapScaledByDPI(ICON_WHITE);
		}else{
			return createBitmapScaledByDPI(ICON_BLACK);
		}
	}

	public int getLockType() {
		return lockType;
	}
	
	@Override
	public StateListDrawable getStateListThumbnail(){
		// The same thumbnail serves the pressed, selected and default states; the empty state set
		// must come last because it matches every state.
		Bitmap thumb = createBitmapScaledByDPI("thumb.png");
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(mContext.getResources(), thumb));
		sld.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(mContext.getResources(), thumb));
		sld.addState(new int[]{}, new BitmapDrawable(mContext.getResources(), thumb));
		return sld;
	}

	public boolean hasMask(){
		return mCovers != null;
	}

	public boolean isLock(){
		loadConfig();
		return lockType != LOCK_TYPE_NONE;
	}
}
