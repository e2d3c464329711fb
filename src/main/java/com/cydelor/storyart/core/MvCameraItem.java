/*
 * Provides a camera tile for a gallery grid; tapping it creates an empty JPEG file in the app's
 * external pictures directory, exposes it through FileProvider, and starts the image-capture
 * intent writing to that URI. createViewHolder sizes the tile as a square a quarter of the screen
 * width less 10dp. The file is stored in GallerySingleActivity.pickedImageFile before launch so
 * the result handler can find it.
 */
package com.cydelor.storyart.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.melnetor.gallery.viewholder.BaseViewHolder;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.R;
import com.cydelor.storyart.activity.GallerySingleActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MvCameraItem extends AbstractTypeItem {
    private Context context;

    public MvCameraItem(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public int getViewType() {
        return 0x11;
    }

    @Override
    public BaseViewHolder createViewHolder(Activity activity, ViewGroup parent, int viewtype) {
        View view = LayoutInflater.from(activity).inflate(R.layout.camera_item, parent, false);
        // E.g. a 1080px screen at 3x density: (1080 - 30) / 4 = 262px square.
        int w = (ThreadUtils.getScreenWidth(context) - ThreadUtils.dp2px(context, 10.0F)) / 4;
        // The cast expects the parent to be laid out by a GridLayoutManager.
        GridLayoutManager.LayoutParams vlp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        vlp.height = w;
        vlp.width = w;
        view.setLayoutParams(vlp);
        return new CameraViewHolder(view, activity);
    }

    @Override
    public PhotoInfo createPhotoInfo() {
        return new CameraInfo();
    }

    /**
     * Takes one grid span and reports this item's view type so the adapter routes it here.
     */
    private class CameraInfo extends PhotoInfo {
        @Override
        public int getSpanSize() {
            return 1;
        }

        @Override
        public int getType() {
            return MvCameraItem.this.getViewType();
        }
    }

    private class CameraViewHolder extends BaseViewHolder {

        private ImageView icon;

        public CameraViewHolder(View itemView, Activity activity) {
            super(itemView, activity);
            icon = itemView.findViewById(R.id.iv_camera);
        }

        @Override
        public void onBindViewHolder(PhotoInfo data, int position) {
            // The click listener is set again on every bind.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera(mActivity);
                }
            });
        }
    }


    public static File createImageFile(Activity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile adds generated characters between prefix and suffix, so two files created
        // in the same second still get distinct names.
        File image = File.createTempFile(imageFileName, ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        return image;
    }

    public static void openCamera(Activity activity) {
        try {
            File file = createImageFile(activity);
            Intent i = new Intent();
            i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            if (file != null) {
                // The FileProvider authority must match a provider declared for the app, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(activity, "instagramstory.maker.unfold", file);
                i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Stored statically before launch so the file can be read after the camera
                // returns.
                GallerySingleActivity.pickedImageFile = file;
                activity.startActivityForResult(i, 0x233);
            }
        } catch (IOException e) {
        }catch(ActivityNotFoundException e){
            // A failed file creation launches nothing silently; a missing camera app is only
            // logged.
            Log.e("CameraItem", "ActivityNotFoundException :"+e);
        }
    }

}
