/*
 * Fixed-crop screen registered under a route path. It inflates its layout, and when the intent
 * carried an image URI it decodes it at once; otherwise it relies on the base class's picker flow.
 * setupCropView replaces the container's content with a new CropImageView showing the source
 * bitmap, with the aspect ratio locked unless both ratio extras are 0. Confirming crops on a
 * background thread, saves the result and returns its path in the crop_bitmap_key extra.
 */
package com.cydelor.editor.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melnetor.selfie.route.Activity;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.editor.BaseCropActivity;
import com.cydelor.editor.R;
import com.cydelor.editor.util.ImageUtil;

@Activity(path = "image_fixed_crop")
public class CropActivity extends BaseCropActivity {

    protected CropImageView cropImageView = null;

    protected FrameLayout cropContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropContainer = findViewById(R.id.fl_crop_container);
        if (sourceUri != null) {
            // The base onCreate opens the picker only when there is no URI, so this handles the
            // direct-URI case.
            sourceBitmap = BitmapUtils.decodeUriRotated(sourceUri, getApplicationContext(), maxWidth, maxHeight);
            setupCropView();
        }
    }

    public void onSureClick(View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RectF rectF = cropImageView.getTransformRectF();
                // The selection must be at least minWidth by minHeight. With the defaults, a
                // 150-wide selection is rejected with a toast and the screen stays open.
                if (!(rectF.width() < minWidth) && !(rectF.height() < minHeight)) {
                    Bitmap bitmap = ImageUtil.cropBitmap(sourceBitmap, rectF);
                    // If cropping yields nothing, no result is set, so the caller receives a
                    // cancelled result when the screen closes.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        String path = ImageUtil.saveBitmap(getApplicationContext(), bitmap, compressFormat, quality);
                        Intent intent = new Intent();
                        intent.putExtra("crop_bitmap_key", path);
                        setResult(RESULT_OK, intent);
                    }
                    // finish is posted to the UI thread whether or not a result was set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Unable to crop,the image is too small.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void setupCropView() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            cropImageView = new CropImageView(getApplicationContext());
            cropContainer.removeAllViews();
            // -1 is MATCH_PARENT for both width and height.
            cropContainer.addView(cropImageView, new FrameLayout.LayoutParams(-1, -1));
            cropImageView.setImageBitmap(sourceBitmap);
            cropImageView.setGuidelines(2);
            // A ratio of 0:0 means free-form; a pair such as 4:3 locks the window to that shape.
            if (aspectRatioX == 0 && aspectRatioY == 0) {
                cropImageView.setFixedAspectRatio(false);
            } else {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
            }
        } else {
            finish();
        }
    }

}
