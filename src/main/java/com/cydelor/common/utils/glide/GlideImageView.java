/*
 * ImageView whose layout-inflation constructor builds a GlideConfig, setting up its static target
 * size and preferences.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GlideImageView extends ImageView {

   public GlideImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      //初始化配置
      GlideConfig.create(context);
   }
}
