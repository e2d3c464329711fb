/*
 * Shows a fixed palette of hex colours as swatches and tracks one selected index. onBindViewHolder
 * paints each cell's background with its colour and chooses the marker background by comparing the
 * position with selectedIndex. A tap stores the tapped position and reports the colour string and
 * index to the listener. It then rebinds every cell so the marker moves. indexOfColor maps a
 * colour int back to a palette index, and setSelectedIndex can preset the selection.
 */
package com.cydelor.storyart.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.storyart.R;

public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ColorViewHolder> {

    /**
     * A swatch's index in this array is the index reported to the listener and stored in
     * selectedIndex. The strings are parsed with Color.parseColor at bind time and in
     * indexOfColor.
     */
    public static final String[] COLORS = new String[] {
            "#000000", "#808080", "#cccccc", "#ffffff",
            "#ffd4dc", "#ff708b", "#ffb270", "#fffb70",
            "#7aff70", "#70e3ff", "#8470ff", "#c570ff",
            "#2561f5", "#f46751", "#af3c65", "#88537b",
            "#f27f77", "#a04b08", "#7b3a46", "#387877",
            "#ffb05d", "#a889b4", "#b44253", "#f04e66",
            "#ff6c6c", "#ffc71f", "#1dbfc8", "#37336a",
            "#a4443b", "#532a6e", "#175847", "#9b4747",
            "#d49291", "#fc9616", "#d56368", "#4aa292",
            "#4f549c", "#af510a", "#3f0d01", "#2e1a10",
            "#221e1b", "#4c294c", "#363432", "#3c5891",
            "#426196", "#609096", "#91aaad", "#be8c8c",
            "#e3949c", "#c83947", "#a18a7d", "#daeed7",
            "#4f5a5f", "#b6cdcc", "#c6ddb5", "#dce590",
            "#f2efe1", "#777287", "#eae1e7", "#eb7687",
            "#313943", "#3e6671", "#4c7769", "#e2dfd4",
            "#b8b8b8"
    };

    private GradientDrawable background;
    private int selectedIndex = 0;
    private OnColorSelectedListener listener;

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private final View colorView;
        private final ImageView selectFlag;
        /**
         * Rewritten on every bind, so a recycled holder reports the position it currently shows
         * rather than the one it was created for.
         */
        private int position;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_view);
            selectFlag = (ImageView) itemView.findViewById(R.id.select_flag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds all cells, so the previous cell's marker is
                    // reset by onBindViewHolder and only the new selectedIndex gets the selected
                    // background.
                    selectedIndex = position;
                    listener.onColorSelected(COLORS[selectedIndex], selectedIndex);
                    selectFlag.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Linear scan over parsed ARGB ints that returns the first match. When nothing matches it
     * returns 0, so an unknown colour selects the first swatch. The six-digit strings parse with
     * full alpha: "#ffffff" becomes 0xFFFFFFFF, so a colour with any transparency never matches.
     */
    public int indexOfColor(int color) {
        int res = 0;
        int len = COLORS.length;
        for (int i = 0; i < len; ++i) {
            if (Color.parseColor(COLORS[i]) == color) {
                res = i;
                break;
            }
        }
        return res;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        int realColor = Color.parseColor(COLORS[position]);
        holder.position = position;
        // mutate() gives this view its own drawable state, so setting the colour does not recolour
        // other cells sharing the same drawable resource. The cast requires the layout's
        // color_view background to be a GradientDrawable.
        background = (GradientDrawable) holder.colorView.getBackground().mutate();
        background.setColor(realColor);

        // Both branches set a resource because recycled holders keep whatever marker the previous
        // position had.
        if (position == selectedIndex) {
            holder.selectFlag.setBackgroundResource(R.drawable.color_selected_bg);
        } else {
            holder.selectFlag.setBackgroundResource(R.drawable.color_selected_bg_null);
        }
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_text_color_view, parent, false);

        return new ColorViewHolder(itemView);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(String color, int index);
    }

    /**
     * This does not notify the adapter, so the new marker shows only after the next bind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
