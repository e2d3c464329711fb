package com.melnetor.gallery.imgbrowse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.common.utils.bitmap.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen pages of a bucket's items, each an image decoded to the pager's size. Pages are kept
 * by path; remove(path) drops one so the pager builds it again after a delete.
 */
public class ImgViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private final Activity mActivity;
    private final List<PhotoInfo> mImgList;
    /**
     * Keyed by path, so two items with the same path share one page view.
     */
    private final Map<String, ImageView> mPages = new HashMap<String, ImageView>();
    private int mWidth, mHeight;
    private int mPosition;

    public ImgViewPagerAdapter(Activity activity, List<PhotoInfo> imgList) {
        mActivity = activity;
        mImgList = imgList;
    }

    /**
     * Call before pages are built; each page decodes at the size set when it was made.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void initPosition(int position) {
        mPosition = position;
    }

    /**
     * Only clears the cache entry; the page is rebuilt once the pager asks for it again.
     */
    public void remove(String path) {
        mPages.remove(path);
    }

    @Override
    public int getCount() {
        return mImgList == null ? 0 : mImgList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are looked up by path, so after a delete every page is placed again.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String path = mImgList.get(position)._data;
        ImageView page = mPages.get(path);
        if (page == null) {
            page = new ImageView(mActivity);
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A null bitmap leaves the page blank rather than failing.
            Bitmap bitmap = BitmapUtils.decodeFileRotated(path, mWidth, mHeight);
            if (bitmap != null) {
                page.setImageBitmap(bitmap);
            }
            mPages.put(path, page);
        }
        // A cached page may still sit in a container, and a View can have only one parent, so it
        // is detached first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Drops the page from the cache too, so a page scrolled away is decoded again when it
        // comes back.
        mPages.values().remove(object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Pages are still images, so nothing runs while the screen is away. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        // Drops every cached page.
        mPages.clear();
    }
}
