/*
 * Supplies a ViewPager with one page per title: a page titled "Logo_" shows the saved logos in a
 * StickerSelectLogoView, and every other page shows a four-column sticker grid from a
 * StickerAdapter built from that title and its icon resource. Both kinds of page forward a chosen
 * image to the WidgetCallback set through setListener. Up to three logo thumbnail paths live in
 * logoPaths. They are read from AppConfig when the adapter is built. addLogoThumbnail writes them
 * back, newest first, and refreshes the logo page if one has been created.
 */
package com.cydelor.storyart.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.storyart.R;
import com.cydelor.storyart.adapter.StickerAdapter;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.util.BitmapUtils;
import com.cydelor.storyart.view.StickerSelectLogoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：贴纸pager适配器
 */
public class StickerPagerAdapter extends PagerAdapter {

    //标题数据
    private List<String> titles = new ArrayList<>();
    //图标数据
    private List<Integer> iconResIds = new ArrayList<>();

    /**
     * Logo thumbnail paths, newest first, kept at three or fewer by addLogoThumbnail; the logo
     * view's selectLogoWidget index points into this list.
     */
    private List<String> logoPaths = new ArrayList<>();

    private Context context;
    private AppConfig settings = AppConfig.getInstance();

    /**
     * May stay null; every callback checks it before forwarding, so picks made before setListener
     * are dropped.
     */
    WidgetCallback listener;

    public interface WidgetCallback {
        void addLogoWidget();

        void addBitmapWidget(Bitmap bitmap, String path);
    }

    /**
     * The most recently instantiated logo page, kept so addLogoThumbnail can push new data to it;
     * null until that page is created.
     */
    private StickerSelectLogoView logoView;

    /**
     * titles and iconResIds are read by the same page position, so they must be parallel lists;
     * the page count follows titles alone.
     */
    public StickerPagerAdapter(Context context, List<String> titles, List<Integer> iconResIds) {
        this.context = context;
        this.titles = titles;
        this.iconResIds = iconResIds;
        loadSavedLogoPaths();
    }

    /**
     * Case-sensitive check on the path's end: "logo.png" gives ".png", while "logo.PNG" or
     * "logo.webp" gives ".jpg".
     */
    private String getFileExtension(String path) {
        String fileExt = ".jpg";
        if (path.endsWith("png")) {
            fileExt = ".png";
        }
        return fileExt;
    }

    /**
     * Missing or empty config values are skipped, so the list holds only stored paths and later
     * entries move down past any gap.
     */
    private void addLogoPath(String pathKey) {
        String filePath = settings.getString(pathKey, "");
        if (!TextUtils.isEmpty(filePath)) {
            logoPaths.add(filePath);
        }
    }

    /**
     * Appends the name straight onto the files directory path with no separator, so fileName must
     * begin with "/".
     */
    private String getLogoFilePath(String fileName) {
        return context.getFilesDir().getAbsolutePath() + fileName;
    }

    private void loadSavedLogoPaths() {
        //加载保存的logo位置
        addLogoPath("save_logo_path_1");
        addLogoPath("save_logo_path_2");
        addLogoPath("save_logo_path_3");
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setListener(WidgetCallback listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The logo page is recognised only by this exact title; any other title is treated as a
        // sticker category.
        if ("Logo_".equals(titles.get(position))) {
            logoView = new StickerSelectLogoView(context);
            logoView.setBehaviorAction(new StickerSelectLogoView.LogoBehaviorAction() {
                @Override
                public void addLogoWidget() {
                    if (listener != null) {
                        listener.addLogoWidget();
                    }
                }

                @Override
                public void selectLogoWidget(int which) {
                    if (listener != null) {
                        //先把logo图片复制到应用文件目录下
                        final String srcFilePath = logoPaths.get(which);
                        String destFilePath = getLogoFilePath("/temp_logo_") + System.currentTimeMillis() + getFileExtension(srcFilePath);
                        CommonFileUtil.copyFile(srcFilePath, destFilePath);

                        listener.addBitmapWidget(BitmapUtils.loadBitmap(logoPaths.get(which), Bitmap.Config.ARGB_8888), destFilePath);
                    }
                }
            });
            logoView.notifyLogoData(logoPaths);
            container.addView(logoView);
            return logoView;
        } else {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.free_puzzle_stick_layout, null);
            RecyclerView stickerRecyclerView = view.findViewById(R.id.free_puzzle_stick_recyclerview);
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }
            StickerAdapter adapter = new StickerAdapter(context, titles.get(position), iconResIds.get(position));
            adapter.setStickerListener(new StickerAdapter.StickerListener() {
                @Override
                public void addBitmapWidget(Bitmap bitmap, String path) {
                    if (null != listener) {
                        listener.addBitmapWidget(bitmap, path);
                    }
                }

            });
            // Four sticker cells per row, each given a bottom gap of the dp_10 dimension through
            // the item decoration below.
            stickerRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            stickerRecyclerView.setAdapter(adapter);
            stickerRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.bottom = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
                }
            });
            container.addView(view);
            return view;
        }
    }

    /**
     * Scales the image so its longer side becomes 350 px and saves it as a timestamped thumbnail
     * in the files directory. It then puts the thumbnail at the front of logoPaths and mirrors the
     * list into the three config keys. For a 1400x700 image, max is 1400, scale is 0.25 and the
     * thumbnail is 350x175; smaller images are enlarged by the same rule. Any exception is printed
     * and swallowed.
     */
    public void addLogoThumbnail(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            Bitmap orgBitmap = BitmapUtils.loadBitmapWithDensity(path, Bitmap.Config.ARGB_8888);
            //缩小处理
            int max = (Math.max(orgBitmap.getWidth(), orgBitmap.getHeight()));
            float scale = 350 / (float) max;
            orgBitmap = BitmapUtils.scaleBitmap(orgBitmap,
                    (int) (orgBitmap.getWidth() * scale),
                    (int) (orgBitmap.getHeight() * scale));

            String thumbPath = getLogoFilePath("/temp_logo_thumb_") + System.currentTimeMillis() + getFileExtension(path);
            BitmapUtils.saveBitmap(orgBitmap, thumbPath);
            // With three entries, index 2 is the oldest; removing it before the insert keeps the
            // list at three.
            if (logoPaths.size() < 3) {
                logoPaths.add(0, thumbPath);
            } else {
                logoPaths.remove(2);
                logoPaths.add(0, thumbPath);
            }
            //logo列表重新保存到config里，最新的放在最前
            if (logoPaths.size() >= 1) {
                settings.putString("save_logo_path_1", logoPaths.get(0));
            }
            if (logoPaths.size() >= 2) {
                settings.putString("save_logo_path_2", logoPaths.get(1));
            }
            if (logoPaths.size() >= 3) {
                settings.putString("save_logo_path_3", logoPaths.get(2));
            }
            if (logoView != null) {
                logoView.notifyLogoData(logoPaths);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
