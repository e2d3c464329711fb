/*
 * Base for crop screens. onCreate reads crop settings from the launching intent and, when no image
 * URI was given, opens an image picker. The picked URI returns through onActivityResult, which
 * decodes it within maxWidth and maxHeight and hands off to the subclass's setupCropView. A
 * cancelled or empty result finishes the activity. onDestroy recycles both bitmaps, and each start
 * and finish plays slide animations looked up by resource name.
 */
package com.cydelor.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cydelor.common.utils.DebugUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;

public abstract class BaseCropActivity extends Activity {

    protected Uri sourceUri;

    protected Bitmap sourceBitmap = null;

    protected Bitmap resultBitmap = null;

    protected int aspectRatioX;

    protected int aspectRatioY;

    protected int quality;

    protected int maxWidth;

    protected int maxHeight;

    protected int minWidth = 200;

    protected int minHeight = 200;

    protected String compressFormat;

    protected abstract void setupCropView();

    protected void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picker is first limited to this app's own package. If nothing there handles the
        // intent, the limit is dropped so any app may answer; if still none, the activity
        // finishes.
        intent.setPackage(getPackageName());
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent.setPackage(null);
        }
        if (intent.resolveActivity(getPackageManager()) == null) {
            DebugUtil.assertTrue(false);
            finish();
        } else {
            // Request code 1 is the one onActivityResult accepts.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            sourceUri = data.getData();
            sourceBitmap = BitmapUtils.decodeUriRotated(sourceUri, getApplicationContext(), maxWidth, maxHeight);
            setupCropView();
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Once an image is known, cancel closes the screen; before that it reopens the picker.
     */
    public void onCancleClick(View v) {
        if (sourceUri != null) {
            finish();
        } else {
            pickImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceUri = getIntent().getData();
        // Defaults when extras are absent: 1:1 aspect, quality 75, at most 1024 by 1024, at least
        // 200 by 200. compressFormat stays null if not supplied.
        aspectRatioX = getIntent().getIntExtra("aspectRatioX", 1);
        aspectRatioY = getIntent().getIntExtra("aspectRatioY", 1);
        quality = getIntent().getIntExtra("quality", 75);
        maxWidth = getIntent().getIntExtra("maxWidth", 1024);
        maxHeight = getIntent().getIntExtra("maxHeight", 1024);
        minWidth = getIntent().getIntExtra("minWidth", 200);
        minHeight = getIntent().getIntExtra("minHeight", 200);
        compressFormat = getIntent().getStringExtra("compressFormat");
        if (sourceUri == null) {
            pickImage();
        }
    }

    @Override
    protected void onDestroy() {
        // Only live bitmaps are recycled, and the fields are cleared so nothing reuses a recycled
        // bitmap.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // getIdentifier returns 0 for a missing name, and 0 here means no animation for that side.
        overridePendingTransition(getResources().getIdentifier("slide_in", "anim", getPackageName())
                , getResources().getIdentifier("slide_out", "anim", getPackageName()));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getResources().getIdentifier("slide_in_back", "anim", getPackageName())
                , getResources().getIdentifier("slide_out_back", "anim", getPackageName()));
    }

}
