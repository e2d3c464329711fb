/*
 * Base view of the photo editor: it inflates the shared photo layout, wires the cancel and confirm
 * buttons, and switches the original-image preview on a PhotoEditEngine. The engine comes from the
 * base class and is cast in the params constructor. Subclasses replace the layout, the engine and
 * the preview toggle.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.advanceditor.editbase.EditorParams;
import com.cydelor.advanceditor.editbase.engine.EditorEngine;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.photoedit.PhotoEditEngine;
import com.cydelor.advanceditor.photoedit.R;

public class PhotoEditorViewBase extends EditorViewBase {
  /**
   * Set only by the params constructor; on the attrs path it stays null and setOriginal returns
   * early.
   */
  protected PhotoEditEngine editPresenter;

  public PhotoEditorViewBase(Context context, EditorParams params, int task) {
    super(context, params, task);
    editPresenter = (PhotoEditEngine) engine;
    onInit();
  }

  public PhotoEditorViewBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    onInit();
  }

  private void onInit() {

  }

  @Override
  protected void inflateLayout() {
    RelativeLayout.inflate(getContext(), R.layout.adedit_photo_edit_view_base, this);
  }

  protected void initViews() {

    // Ripple backgrounds are applied only on Lollipop and later; older versions keep the layout's
    // own backgrounds.
    findViewById(R.id.editor_button_cancel).setOnClickListener(new CancelButtonClickListener(this));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
    }
    findViewById(R.id.editor_button_confirm).setOnClickListener(new ConfirmButtonClickListener(this));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
    }
  }

  @Override
  protected void setOriginal(boolean original) {
    if (editPresenter == null) {
      return;
    }

    // The original button is made visible on every call, so the toggle stays reachable once it has
    // been used.
    originalButton.setVisibility(View.VISIBLE);

    if (original) {
      originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
      originalLabel.setVisibility(View.VISIBLE);
      overlayPanel.setVisibility(View.INVISIBLE);
    } else {
      originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
      originalLabel.setVisibility(View.GONE);
      overlayPanel.setVisibility(View.VISIBLE);
    }

    editPresenter.setShowOriginal(original);
    displayView.invalidate();
  }

  @Override
  protected EditorEngine createEngine(EditorParams params) {
    // The cast in the params constructor depends on this returning a PhotoEditEngine or one of its
    // subclasses.
    return new PhotoEditEngine(context, params);
  }


}
