/*
 * Stand-in for the maker's shared adapter library (package common.*), which is not served: a
 * RecyclerView holder with the two bind hooks its subclasses override.
 */
package common.base.bind.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseBindViewHolder extends RecyclerView.ViewHolder {

    public BaseBindViewHolder(View itemView) {
        super(itemView);
    }

    public void bindData(int column, Object rowData, int lineNum) {
    }

    public void bindView(int lineNum) {
    }
}
