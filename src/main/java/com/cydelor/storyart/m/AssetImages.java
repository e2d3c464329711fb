/*
 * Decodes image files from the app's assets into drawables scaled for the screen density, and
 * keeps an ordered table of sticker icon drawable ids.
 */
package com.cydelor.storyart.m;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cydelor.storyart.R;

import java.io.IOException;
import java.io.InputStream;

public class AssetImages {

	/**
	 * Returns null when the asset cannot be opened or read. The stream is closed in the finally
	 * block whether or not decoding succeeded.
	 */
	public static Drawable loadAssetDrawable(Context context, String path) {
		InputStream assetsStream = null;
		BitmapDrawable drawable = null;
		try {
			float systemScale = Resources.getSystem().getDisplayMetrics().density;
			final float DENSITY = 320;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inDensity = 320;
			// RGB_565 uses half the memory of ARGB_8888 but has no alpha channel, so transparent
			// areas of an asset are not kept.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// Source pixels are treated as 320 dpi. At density 3 or more they keep that size;
			// below it they shrink in proportion. For example, density 2.0 gives (int)(320 * 2/3)
			// = 213, so a 900 px wide asset decodes about 600 px wide.
			int targetDensity = (int) (DENSITY * ((systemScale >= 3) ? 1 : systemScale / 3));
			options.inTargetDensity = targetDensity;
            assetsStream = context.getAssets().open(path);
			drawable = new BitmapDrawable(BitmapFactory.decodeStream(
                    assetsStream, null, options));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (assetsStream != null) {
				try {
					assetsStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return drawable;
	}



    public final static int[] stickerIconIds = {
            R.drawable.stick_icon_logo,
            R.drawable.stick_icon_tape,
            R.drawable.stick_icon_arrow,
            R.drawable.stick_icon_minheart,
            R.drawable.stick_icon_paint,
            R.drawable.stick_icon_stamp,
            R.drawable.stick_icon_star,
            R.drawable.stick_icon_emoji,
            R.drawable.stick_icon_baozha,
            R.drawable.stick_icon_unicorn,
            R.drawable.stick_icon_animal,
            R.drawable.stick_icon_weather,
            R.drawable.stick_icon_heart,
            R.drawable.stick_icon_frame,
            R.drawable.stick_icon_pink,
    };
}
