/*
 * Keeps the attached image Uris, up to three, and mirrors them into three fixed rows of the
 * feedback layout, each showing a shortened name and the file size. File and schemeless Uris
 * resolve to paths directly; content Uris resolve through the MediaStore DATA column. Tapping a
 * row records its index and sends handler code 2, and the activity later calls removeSelected. An
 * oversized file is not added and sends code 3 instead.
 */
package com.cydelor.storyart.setting.feedback;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import instagramstory.maker.unfold.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FeedbackImageManager {

    private Activity activity;
    private Handler handler;

    /**
     * Order matches the rows: entry i is shown in row i.
     */
    private List<Uri> selectedUris = new ArrayList<>();
    private LinearLayout itemLayouts[] = new LinearLayout[3];
    private TextView itemLabels[] = new TextView[3];
    private ImageView itemImages[] = new ImageView[3];

    /**
     * Index of the row last tapped; -1 until a row is tapped, and it is not reset after a removal.
     */
    private int selectedIndex = -1;

    public FeedbackImageManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

        initViews();
        refreshViews();
    }

    private boolean isValidSize(Uri data) {
        String filePath = getFilePath(data);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        long fileSize = file.length();
        // Compares whole kilobytes after integer division, so the limit is 3072 KB: 3,146,751
        // bytes gives 3072 and passes, while 3,146,752 gives 3073 and fails.
        if (fileSize / 1024 > 3 * 1024) {
            return false;
        }
        return true;
    }

    // File name shortened to 22 characters including the "(size).ext" suffix
    private String getDisplayName(Uri uri) {
        // For "/sdcard/DCIM/holiday.photo.final.jpg" at 512 KB, the last dot splits off "jpg" and
        // the name rebuilds as "holiday.photo.final". The suffix "(512KB).jpg" has 11 characters,
        // so the name is cut to its first 11 plus "...", giving "holiday.pho...(512KB).jpg".
        String filePath = getFilePath(uri);
        String[] items = filePath.split("/");
        String[] items1 = items[items.length - 1].split("\\.");
        String fileName = items1[0];
        for (int i = 1; i < items1.length - 1; i++) {
            fileName = fileName + "." + items1[i];
        }
        String sizeText = "(" + getSizeText(uri) + ")." + items1[items1.length - 1];
        if (fileName.length() > 22 - sizeText.length()) {
            fileName = fileName.substring(0, 22 - sizeText.length()) + "...";
        }
        return fileName + sizeText;
    }

    /**
     * Returns null for a null Uri, an unknown scheme, or a content Uri whose query yields no row
     * or no DATA column.
     */
    private String getFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String filePath = null;
        if (scheme == null) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }

    private String getSizeText(Uri uri) {
        String filePath = getFilePath(uri);
        File file = new File(filePath);
        // Under 1024 KB shows whole kilobytes, for example 500,000 bytes gives "488KB". Otherwise
        // it shows megabytes rounded half up to one decimal, for example 1,572,864 bytes gives
        // "1.5MB".
        if (file.length()/1024 < 1024) {
            Log.v("ImageUploadView", file.length()/1024 + "KB");
            return file.length()/1024 + "KB";
        } else {
            BigDecimal bgSize = new BigDecimal(file.length() / (1024.0 * 1024.0))
                    .setScale(1, BigDecimal.ROUND_HALF_UP);
            Log.v("ImageUploadView", bgSize + "MB");
            return bgSize + "MB";
        }
    }

    private void initViews() {
        itemLayouts[0] = (LinearLayout) activity.findViewById(R.id.ll_image1);
        itemLayouts[1] = (LinearLayout) activity.findViewById(R.id.ll_image2);
        itemLayouts[2] = (LinearLayout) activity.findViewById(R.id.ll_image3);
        itemLabels[0] = (TextView) activity.findViewById(R.id.tv_des_1);
        itemLabels[1] = (TextView) activity.findViewById(R.id.tv_des_2);
        itemLabels[2] = (TextView) activity.findViewById(R.id.tv_des_3);
        itemImages[0]  = (ImageView) activity.findViewById(R.id.iv_img_1);
        itemImages[1]  = (ImageView) activity.findViewById(R.id.iv_img_2);
        itemImages[2]  = (ImageView) activity.findViewById(R.id.iv_img_3);
        // The row and its image react the same way, so tapping either selects that row for
        // removal.
        for (int i = 0; i < itemLayouts.length; i++) {
            final int index = i;
            itemLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = index;
                    handler.sendEmptyMessage(2);
                }
            });
            itemImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = index;
                    handler.sendEmptyMessage(2);
                }
            });
        }
    }

    public void addImage(Uri uri) {
        // The count is not checked here; the activity checks canAddImage before opening the
        // picker.
        if (isValidSize(uri)) {
            selectedUris.add(uri);
            refreshViews();
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    public boolean canAddImage() {
        return selectedUris.size() < 3;
    }

    public void clearImages() {
        selectedUris.clear();
        refreshViews();
    }

    public void removeSelected() {
        // The bounds check ignores a stale index, such as -1 or a row past the current list size.
        if (selectedIndex >= 0 && selectedIndex < selectedUris.size()) {
            selectedUris.remove(selectedIndex);
            refreshViews();
        }
    }

    public List<String> getFilePaths() {
        // Builds a new list on each call; an entry is null where a Uri no longer resolves to a
        // path.
        List<String> filePaths = new ArrayList<>();
        for (int i = 0; i < selectedUris.size(); i++) {
            filePaths.add(getFilePath(selectedUris.get(i)));
        }
        return filePaths;
    }

    public List<Uri> getImageUris() {
        // Returns the live list, not a copy.
        return selectedUris;
    }

    public void refreshViews() {
        // Fills rows 0 to n-1 and hides the rest, so rows stay packed after a removal; the list
        // must hold at most three entries to fit the arrays.
        int i;
        for (i = 0; i < selectedUris.size(); i++) {
            itemLabels[i].setText("" + getDisplayName(selectedUris.get(i)));
            itemLayouts[i].setVisibility(View.VISIBLE);
        }
        for (; i < 3; i++) {
            itemLayouts[i].setVisibility(View.GONE);
        }
    }
}
