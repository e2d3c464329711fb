/*
 * Edit menu that inflates edit_vignette_menu_layout and drives the vignette strength from a seek
 * bar. initView reads the stored strength into the bar. Each progress change is then scaled to a
 * strength and written through setVignetteStrength, which updates the edit parameters and
 * refreshes effect 11 on the EditorManager. NoiseMenu subclasses it and reuses inflateLayout and
 * the protected seekBar.
 */
package com.cydelor.storyart.editor.vignette;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.cydelor.storyart.R;
import com.cydelor.storyart.filter.EditorManager;
import com.cydelor.storyart.video.VideoProgressSeekBar;
import com.cydelor.storyart.view.EditMenuBase;

public class VignetteMenu extends EditMenuBase {
    protected VideoProgressSeekBar seekBar;

    public VignetteMenu(Context context, EditorManager editorManager) {
        super(context,editorManager);
    }

    @Override
    protected void inflateLayout() {
        FrameLayout.inflate(getContext(), R.layout.edit_vignette_menu_layout, this);
    }

    @Override
    protected void initView() {
        seekBar = (VideoProgressSeekBar)findViewById(R.id.strength_seekbar);
        float strength = mEditorManager.getEditParam().getVignetteStrength();
        seekBar.setProgress((int) (strength * 100));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress maps linearly to strength: 35 becomes 0.35 and 100 becomes 1.0.
                float vignetteStrength = i/100.0f;
                setVignetteStrength(vignetteStrength, i);
                // At strength 0 the effect is still updated, but the menu listener is not told.
                if (vignetteStrength > 0) {
                    // 11 identifies the vignette menu
                    mMenuItemClickListener.OnMenuItemClick(11, 0, vignetteStrength);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setVignetteStrength(float strength, int progress){
        // Negative strengths are ignored, and a null manager or null edit parameters also skip the
        // update.
        if (strength < 0){
            return;
        }
        if (mEditorManager!= null && mEditorManager.getEditParam() != null){
            mEditorManager.getEditParam().setVignetteStrength(strength);
            mEditorManager.updateEffect(11);
        }
    }
}
