/*
 * Shows a fixed set of 30 drawable textures as blurred thumbnails and marks the selected one with
 * a highlight background. The holder records its bound position, so the click listener created
 * once per view can set selectedIndex, decode that texture at full size, pass it to the listener
 * and redraw all rows. setListener must be called before any row is clicked, since the click
 * handler calls the listener without a null check.
 */
package com.cydelor.storyart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.storyart.R;
import com.cydelor.storyart.common.view.BlurTransformation;

public class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.TextureViewHolder> {
    /**
     * Array order defines adapter positions; the index passed to getBitmap, getDrawable2 and the
     * listener is the position in this array.
     */
    public static final int[] textureIds = new int[] {
            R.drawable.texture1, R.drawable.texture2, R.drawable.texture3, R.drawable.texture4,
            R.drawable.texture5, R.drawable.texture6, R.drawable.texture7, R.drawable.texture8,
            R.drawable.texture9, R.drawable.texture10, R.drawable.texture11,
            R.drawable.texture12, R.drawable.texture13, R.drawable.texture14,
            R.drawable.texture15, R.drawable.texture16, R.drawable.texture17,
            R.drawable.texture18, R.drawable.texture19, R.drawable.texture20,
            R.drawable.texture21, R.drawable.texture22, R.drawable.texture23,
            R.drawable.texture24, R.drawable.texture25, R.drawable.texture26,
            R.drawable.texture27, R.drawable.texture28, R.drawable.texture29, R.drawable.texture30
    };
    /**
     * -1 means no texture is highlighted.
     */
    private int selectedIndex = -1;
    private Context context;
    private OnTextureSelectedListener listener;

    public TextureAdapter(Context context) {
        this.context = context;
    }

    /**
     * Decodes the full-size resource on every call; the position must be within 0 to 29.
     */
    public Bitmap getBitmap(int position) {
        return BitmapFactory.decodeResource(context.getResources(), textureIds[position]);
    }

    public Drawable getDrawable2(int position) {
        return context.getResources().getDrawable(textureIds[position]);
    }

    @Override
    public int getItemCount() {
        return textureIds.length;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public void onBindViewHolder(TextureViewHolder holder, int position) {
        // Stored so the click listener, created once in the constructor, uses the position of the
        // row currently bound.
        holder.position = position;
        loadThumbnail(holder.image, getDrawable2(position));
        Log.d("TextureAdapter", "onBindViewHolder:  i = " + position);
        Log.d("TextureAdapter", "onBindViewHolder:  selectedIndex = " + selectedIndex);
        if (position == selectedIndex) {
            holder.selectFlag.setBackgroundResource(R.drawable.color_selected_bg);
        } else {
            holder.selectFlag.setBackgroundResource(R.drawable.color_selected_bg_null);
        }
    }

    @NonNull
    @Override
    public TextureAdapter.TextureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_fx_view, parent, false);
        return new TextureAdapter.TextureViewHolder(root);
    }

    /**
     * Applies a blur of radius 15 without animation and caches the transformed result on disk. The
     * image already in the view is the placeholder, so a recycled row keeps its old picture until
     * the new one loads.
     */
    public void loadThumbnail(ImageView textureImage, Drawable drawable) {
        Glide.with(context).load(drawable).apply((new RequestOptions())
                .transform(new BlurTransformation(context, 15)).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(false)
                .placeholder(textureImage.getDrawable())).into(textureImage);
    }

    public void setListener(OnTextureSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Does not redraw rows; the highlight changes on the next bind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public interface OnTextureSelectedListener {

        void onTextureSelected(Bitmap bitmap, int index);
    }

    public class TextureViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final ImageView selectFlag;
        private int position;

        public TextureViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.fx_image);
            selectFlag = itemView.findViewById(R.id.fx_select_flag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is updated before the listener runs, and notifyDataSetChanged then
                    // moves the highlight to this row.
                    selectedIndex = position;
                    listener.onTextureSelected(getBitmap(selectedIndex), selectedIndex);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
