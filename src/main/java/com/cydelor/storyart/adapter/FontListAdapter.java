/*
 * Backs a RecyclerView font picker: positions below fonts.size() show built-in fonts as sample
 * text, and later positions show downloadable font categories as icons. A single selectedIndex
 * spans both ranges; a click updates it, redraws every row and reports the position to
 * OnFontSelectedListener. A category row not yet on disk starts a 7z download through
 * FontApiManager, and progress reaches the row through a FontDownloadCallback stored as a view tag
 * and detached when that view is rebound. The getters map the selection back to a font name, file
 * path or Typeface, falling back to the last built-in font when a category file is missing.
 */
package com.cydelor.storyart.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.R;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.common.media.FontUtils;
import com.cydelor.storyart.common.media.ToastUtils;
import com.cydelor.storyart.common.media.ImageUrlBuilder;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.m.StoryConstants;
import com.cydelor.storyart.view.FontApiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {

    /**
     * Built-in fonts fill the first positions; cates fill the positions after them, so a
     * category's adapter position is its cates index plus fonts.size().
     */
    private List<FontUtils.FontInfo> fonts = new ArrayList<>();
    private List<CateBean> cates = new ArrayList<>();
    /**
     * Adapter position of the highlighted row across both ranges; -1 means nothing is selected.
     */
    private int selectedIndex = 0;
    private Context context = null;
    private int itemWidth = 0;
    private OnFontSelectedListener listener;

    public FontListAdapter(Context context, OnFontSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        fonts = FontUtils.loadFonts(context);

        // Four items share the screen width left after two dp_15 margins; e.g. a 1080 px screen
        // with dp_15 = 45 px gives (1080 - 90) / 4 = 247 px, truncated by integer division.
        itemWidth = (ThreadUtils.getScreenWidth(context) - 2 * (int) this.context.getResources().getDimension(R.dimen.dp_15)) / 4;
    }

    /**
     * Forwards download events to whichever holder is attached; the holder is set to null when its
     * view is rebound, so a running download stops drawing into a recycled row.
     */
    public static class FontDownloadCallback implements FontApiManager.DownloadListener {
        private FontViewHolder holder;

        public void setHolder(FontViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress) {
            if (holder != null) {
                holder.setDownloadProgress(progress);
            }
        }

        @Override
        public void onFinish(String filePath) {
            if (holder != null) {
                holder.resetDownloadState();
            }
        }

        @Override
        public void onFailure(String error) {
            if (holder != null) {
                // showError ignores its argument and shows the fixed network_error toast.
                holder.showError(null);
            }
        }
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        ProgressBar progressBar;
        ImageView downloadIcon;
        ImageView newTag;

        public FontViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
            title = (TextView) itemView.findViewById(R.id.textView);
            newTag = (ImageView)itemView.findViewById(R.id.tag_new);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_download);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
        }

        /**
         * Shows a network_error toast and brings the download icon back so the user can retry.
         */
        public void showError(String error) {
            ToastUtils.showToastResource(AppConfig.getInstance().context, R.string.network_error);
            downloadIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        public void resetDownloadState() {
            downloadIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Swaps the download icon for the progress bar on the first event; the visibility checks
         * only avoid redundant setVisibility calls on later events.
         */
        public void setDownloadProgress(int progress) {
            if (downloadIcon != null && downloadIcon.getVisibility() != View.GONE) {
                downloadIcon.setVisibility(View.GONE);
            }

            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }

            progressBar.setProgress(progress);
        }

    }

    /**
     * Returns the category for a category position and null for a built-in position; e.g. with 10
     * fonts, position 12 gives cates.get(2) and position 3 gives null. The position must stay
     * below getItemCount().
     */
    private CateBean getCateAt(int position) {
        if (position  >= fonts.size()) {
            int index = position - fonts.size();
            if (index >= 0) {
                return cates.get(index);
            }
        }
        return null;
    }

    /**
     * A category counts as downloaded when its template directory holds at least one entry; the
     * first entry listFiles returns is used as the font file, and null comes back when the
     * directory is missing or empty.
     */
    private String getCachedFilePath(CateBean cateBean) {
        String path = StoryConstants.getFontTemplateDir(context, cateBean.getId());
        final File dir = new File(path);
        File[] list = dir.listFiles();
        if (list != null && list.length > 0) {
            return list[0].getAbsolutePath();
        }

        return null;
    }

    private void bindFontItem(final FontViewHolder holder, final int position) {
        holder.title.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.GONE);
        FontUtils.FontInfo font = fonts.get(position);

        // The NEW badge needs both the font's isNew flag and a stored flag keyed by "new_icon_num"
        // plus the font's toString.
        if (font.isNew()
                && AppConfig.getInstance().getBoolean("new_icon_num" + fonts.get(position).toString(), false)) {
            holder.newTag.setVisibility(View.VISIBLE);
        } else {
            holder.newTag.setVisibility(View.GONE);
        }

        // Detaches any download callback left on this view by an earlier category binding, so its
        // progress cannot change this font row.
        final Object tag = holder.itemView.getTag(R.id.tag_position);
        if (tag != null && tag instanceof FontDownloadCallback) {
            FontDownloadCallback callback = (FontDownloadCallback) tag;
            callback.setHolder(null);
        }

        // Unselected rows are dimmed to 0.4 alpha. A shown NEW badge is cleared for good, by
        // storing false, when this row is selected or when nothing is selected.
        if (selectedIndex != position) {
            if (selectedIndex == -1) {
                holder.title.setAlpha(0.4f);
                if (holder.newTag.getVisibility() == View.VISIBLE) {
                    AppConfig.getInstance().putBoolean("new_icon_num" + fonts.get(position).toString(), false);
                    holder.newTag.setVisibility(View.GONE);
                }
            } else {
                holder.title.setAlpha(0.4f);
            }
        } else {
            holder.title.setAlpha(1f);
            if (holder.newTag.getVisibility() == View.VISIBLE) {
                AppConfig.getInstance().putBoolean("new_icon_num" + fonts.get(position).toString(), false);
                holder.newTag.setVisibility(View.GONE);
            }
        }

        // Built-in fonts never download, so both download indicators are hidden.
        holder.downloadIcon.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        if (FontUtils.isCyrillicFont(font.getName())) {
            holder.title.setText(" история");
        } else {
            holder.title.setText(" Story");
        }
        holder.title.setTypeface(font.getTypeface());

        // This one font is drawn at dp_14 instead of dp_18.
        if (font.getName().equals("Press Start 2P")) {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dp_14));
        } else {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dp_18));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected does nothing.
                if(selectedIndex==position){
                    return ;
                }
                selectedIndex = position;
                EventTracker.logEvent(context,"edit_text_type_click");
                holder.progressBar.setVisibility(View.GONE);
                // notifyDataSetChanged rebinds every row, so the old selection dims and the new
                // one is drawn at full alpha.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }

    private void bindCateItem(final FontViewHolder holder, final int position) {
        // Alpha is set before the early returns, so even a row with no category data reflects the
        // selection.
        holder.thumbnail.setAlpha((selectedIndex == position) ? 1f : 0.4f);
        int index = position - fonts.size();
        if (index >= cates.size()) {
            return;
        }

        CateBean cateBean = cates.get(index);
        if (cateBean == null) {
            return;
        }
        holder.title.setVisibility(View.INVISIBLE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        Glide.with(context).asBitmap().load(ImageUrlBuilder.build(context.getApplicationContext(),
                cateBean.getIconUrl())).into(holder.thumbnail);

        final FontApiManager manager = FontApiManager.getInstance();
        // The category id joined with its file name identifies this download in FontApiManager.
        final String key = cateBean.getId() + cateBean.getFileName();
        final String localPath = StoryConstants.getFontTemplateDir(context, cateBean.getId());

        boolean isDownloading = manager.isDownloading(key, cateBean.getPackageUrl(), localPath, FontApiManager.DownLoadType._7Z);
        // When a download for this category is already running, startDownload hands the manager a
        // new callback bound to this holder so the recycled row shows progress again.
        if (isDownloading) {
            startDownload(holder, manager, key, cateBean, localPath);
        } else {
            final Object tag = holder.itemView.getTag(R.id.tag_position);
            if (tag != null && tag instanceof FontDownloadCallback) {
                FontDownloadCallback callback = (FontDownloadCallback) tag;
                callback.setHolder(null);
            }

            // Otherwise any earlier callback is detached, and the download icon appears only when
            // the category directory holds no downloaded font.
            boolean isDownloaded = FileUtils.isDownloaded(localPath);
            holder.downloadIcon.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the download is running.
                boolean isDownloading = manager.isDownloading(key, cateBean.getPackageUrl(), localPath, FontApiManager.DownLoadType._7Z);
                if (isDownloading) {
                    return;
                }

                // A visible download icon means the font is not on disk, so the click starts a
                // download instead of selecting; the bar starts at 2 rather than 0 until the first
                // progress event.
                if (holder.downloadIcon.getVisibility() == View.VISIBLE) {
                    if (!isDownloading) {
                        holder.progressBar.setProgress(2);
                        startDownload(holder, manager, key, cateBean, localPath);
                    }
                } else {
                    // A downloaded category is selected just like a built-in font.
                    if(selectedIndex==position){
                        return ;
                    }
                    int oldPos = selectedIndex;
                    selectedIndex = position;
                    EventTracker.logEvent(context,"edit_text_type_click");
                    holder.progressBar.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            }
        });
    }

    /**
     * Replaces the download icon with the progress bar, then stores the callback under
     * tag_position on the item view so later binds can find and detach it before calling
     * FontApiManager.
     */
    public void startDownload(final FontViewHolder holder, FontApiManager manager, final String key, final CateBean cateBean, String localPath) {
        holder.downloadIcon.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        FontDownloadCallback callback = new FontDownloadCallback();
        callback.setHolder(holder);
        holder.itemView.setTag(R.id.tag_position, callback);
        manager.downLoad(key, cateBean.getPackageUrl(), localPath,
                cateBean.getPackageSize(), FontApiManager.DownLoadType._7Z, callback);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while fonts is null, even if categories are set.
        if (fonts == null) {
            return 0;
        }

        return fonts.size() + cates.size();
    }

    /**
     * Returns the cached file path for a downloaded category, otherwise the built-in font's name.
     * A negative selection is clamped to 0, and a category with no file moves the selection to the
     * last built-in font; e.g. with 10 fonts and selectedIndex 11 but no file, selectedIndex
     * becomes 9 and fonts[9]'s name is returned. Returns an empty string when there are no fonts.
     */
    public String getSelectedName() {
        if (fonts == null || fonts.size() == 0) {
            return "";
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        CateBean cateBean = getCateAt(selectedIndex);
        if (cateBean != null) {
            String path = getCachedFilePath(cateBean);
            if (!TextUtils.isEmpty(path)) {
                return path;
            } else {
                selectedIndex = fonts.size() - 1;
            }
        }

        return fonts.get(selectedIndex).getName();
    }

    /**
     * getSelectedIndex and getCurrentIndex both return the raw selection, which may be -1.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getCurrentIndex() {
        return selectedIndex;
    }

    /**
     * Follows the same fallback rules as getSelectedName. A category's Typeface is built from its
     * cached file once and stored on the CateBean for later calls. If the file is missing or
     * cannot be loaded, the selection moves to the last built-in font.
     */
    public Typeface getSelectedTypeface() {
        if (fonts == null || fonts.size() == 0) {
            return null;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        CateBean cateBean = getCateAt(selectedIndex);
        if (cateBean != null) {
            Typeface typeface = cateBean.getTypeface();
            if (typeface != null) {
                return typeface;
            }

            String path = getCachedFilePath(cateBean);
            if (!TextUtils.isEmpty(path)) {
                try {
                    Typeface tf = Typeface.createFromFile(path);
                    cateBean.setTypeface(tf);
                    return tf;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            selectedIndex = fonts.size() - 1;
        }
        return fonts.get(selectedIndex).getTypeface();
    }

    /**
     * Valid only for built-in positions; category positions lie beyond fonts.
     */
    public String getNameAt(int i) {
        return fonts.get(i).getName();
    }

    /**
     * Inverse of getSelectedName. An alias is resolved first. A name starting with the path
     * separator is compared case-insensitively with each category's cached file, and a match gives
     * its index plus fonts.size(); e.g. with 10 fonts a match on cates[1] gives 11. Otherwise the
     * name must exactly match a built-in font. Empty or unmatched names return 0, the first font.
     */
    public int indexOfFont(String fontName) {
        if (!TextUtils.isEmpty(fontName)) {
            String font = FontUtils.getFontAlias(fontName);
            if (!TextUtils.isEmpty(font)) {
                fontName = font;
            }

            if (fontName.startsWith(File.separator)) {
                for (int i = 0; i < cates.size(); i++) {
                    String path = getCachedFilePath(cates.get(i));
                    if (path != null && fontName.equalsIgnoreCase(path)) {
                        return i + fonts.size();
                    }
                }
            }
            if (fontName != null && !TextUtils.isEmpty(fontName) && fonts != null) {
                for (int i = 0; i < fonts.size(); i++) {
                    if (fonts.get(i).getName().equals(fontName)) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    public String getFontPath(int position) {
        return FontUtils.getFontPath(position);
    }

    /**
     * Builds a new FontInfo from FontUtils' path for the position, with the asset flag set to
     * true, and returns null if creation throws or yields nothing.
     */
    public Typeface loadFontAt(int position) {
        FontUtils.FontInfo fontInfo = null;
        try {
            fontInfo = FontUtils.createFont(this.context, true, getFontPath(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fontInfo != null) {
            return fontInfo.getTypeface();
        }
        return null;
    }

    /**
     * Category positions get the first built-in font's typeface instead of the downloaded one.
     */
    public Typeface getTypefaceAt(int position) {
        if (position >= fonts.size()) {
            return fonts.get(0).getTypeface();
        }
        return fonts.get(position).getTypeface();
    }

    /**
     * Absolute paths are loaded straight from disk; if that throws, the path continues through the
     * alias and asset lookup. Only asset fonts produce a typeface; other names return null.
     */
    public Typeface loadTypeface(Context context, String fontFile) {
        if (fontFile != null && !TextUtils.isEmpty(fontFile)) {
            if (fontFile.startsWith(File.separator)) {
                try {
                    return Typeface.createFromFile(fontFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String font = FontUtils.getFontAlias(fontFile);
            if (!TextUtils.isEmpty(font)) {
                fontFile = font;
            }
            boolean inAsset = FontUtils.isAssetFont(fontFile);
            FontUtils.FontInfo fontInfo = FontUtils.createFont(context, inAsset, fontFile);
            if (!inAsset) {
                return null;
            } else {
                return fontInfo.getTypeface();
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {

        // Width is reapplied on every bind so each recycled view keeps the four-per-screen size.
        holder.itemView.getLayoutParams().width = itemWidth;

        // Built-in fonts come first, downloadable fonts follow
        if (position < fonts.size()) {
            bindFontItem(holder, position);
            return;
        }

        bindCateItem(holder, position);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.story_edit_text_recyclerview_item, viewGroup, false);
        return new FontViewHolder(inflatedView);
    }

    /**
     * Out-of-range positions, including -1, are ignored. No rows are redrawn, so the caller must
     * refresh the list.
     */
    public void setSelectedIndex(int position) {
        if (position >= 0 && position < getItemCount()) {
            this.selectedIndex = position;
        }
    }

    /**
     * Copies into the adapter's own list. Null or empty input keeps the previous categories, and
     * the list is not redrawn.
     */
    public void setCates(List<CateBean> cates) {
        if (cates != null && !cates.isEmpty()) {
            this.cates.clear();
            this.cates.addAll(cates);
        }
    }

    /**
     * Receives the adapter position, which for categories includes the fonts.size() offset.
     */
    public interface OnFontSelectedListener {

        void onItemSelected(int index);
    }
}
