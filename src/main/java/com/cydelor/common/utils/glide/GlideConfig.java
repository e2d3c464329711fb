/*
 * Builds Glide request options: high priority, automatic disk caching, memory cache skipped, no
 * hardware bitmaps and no animation, resized to a target size held in static fields. The instance
 * initializer builds the options before the constructor body runs, so the constructor can shrink
 * the shared target to 640 by 640 on screens 480 wide or less and apply it. Later instances then
 * start from 640. The preferences are opened once and shared statically.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.util.HashMap;

/**
 * Glide的配置管理类
 */
public final class GlideConfig {

   private static int targetWidth = 1024;
   private static int targetHeight = 1024;

   private static SharedPreferences prefs;

   private final RequestOptions requestOptions;

   static {
      // instances are created but not kept
      new HashMap<>();
      new LruCache<String, Bitmap>(5000000) {
         @Override
         protected int sizeOf(String key, Bitmap value) {
            // Entries are weighed in bytes (row bytes times height), so the 5000000 limit is a
            // byte budget.
            return value.getRowBytes() * value.getHeight();
         }
      };
   }

   private GlideConfig(Context context) {

      BitmapServerUtil.Type webp = BitmapServerUtil.Type.WEBP;

      if (targetWidth == 1024 && targetHeight == 1024 && ThreadUtils.getScreenWidth(context) <= 480) {
         targetWidth = 640;
         targetHeight = 640;
         requestOptions.override(targetWidth,targetHeight);
      }
      if (prefs == null) {
         prefs = context.getSharedPreferences("lanrovo_glide", Context.MODE_PRIVATE);
      }
   }

   public static GlideConfig create(Context context) {
      return new GlideConfig(context);
   }


   {
      requestOptions = new RequestOptions()
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .skipMemoryCache(true)
            .disallowHardwareConfig()
            .dontAnimate();
      requestOptions.override(targetWidth, targetHeight);
   }


}
