/*
 * Holds typed references to the collection screen's views and the CollectionViewModel bound to
 * them. setViewModel is left abstract, so the subclass decides how assigning a model leads to
 * refreshed views.
 */
package com.cydelor.storyart.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.storyart.app.vm.CollectionViewModel;

public abstract class CollectionBinding extends ViewDataBinding {

  public final TextView indicatorText;

  public final TextView titleText;

  public final ViewPager viewPager;

  public final TextView deselectText;

  public final View radioTabView;

  public final ImageView backButton;

  public final ImageView moreButton;

  public final RelativeLayout topLayout;

  protected CollectionViewModel viewModel;

  /**
   * Parameter order differs from field order (titleText comes last here), so a subclass must pass
   * views in this signature's order. _localFieldCount is the number of observable slots the
   * subclass tracks.
   */
  protected CollectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView indicatorText, ViewPager viewPager, TextView deselectText, View radioTabView,
      ImageView backButton, ImageView moreButton, RelativeLayout topLayout, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.indicatorText = indicatorText;
    this.titleText = titleText;
    this.viewPager = viewPager;
    this.deselectText = deselectText;
    this.radioTabView = radioTabView;
    this.backButton = backButton;
    this.moreButton = moreButton;
    this.topLayout = topLayout;
  }

  public abstract void setViewModel(CollectionViewModel viewModel);

}
