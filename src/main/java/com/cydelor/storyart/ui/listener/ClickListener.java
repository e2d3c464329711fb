package com.cydelor.storyart.ui.listener;

import android.view.View;

/**
 * Forwards a click to the callback together with the bound position.
 */
public final class ClickListener implements View.OnClickListener {
  /**
   * The position is fixed when the listener is built, so a view rebound to another item needs a
   * new listener.
   */
  final ItemClickCallback callback;
  final int position;

  public ClickListener(ItemClickCallback callback, int position) {
    this.callback = callback;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    callback.onItemClick(position, view);
  }

  public interface ItemClickCallback {
    void onItemClick(int p, View v);
  }
}
