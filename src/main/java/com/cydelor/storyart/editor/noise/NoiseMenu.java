/*
 * Edit menu that sets the noise strength with a seek bar, reusing VignetteMenu's layout and
 * seekBar field but replacing its setup. initView titles the menu with the noise string and loads
 * the current noise strength from the editor's edit parameters into the bar. On each change, it
 * writes progress/100 back and asks the EditorManager to update effect 10.
 */
package com.cydelor.storyart.editor.noise;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.storyart.R;
import com.cydelor.storyart.editor.vignette.VignetteMenu;
import com.cydelor.storyart.filter.EditorManager;
import com.cydelor.storyart.video.VideoProgressSeekBar;

public class NoiseMenu extends VignetteMenu {
    public NoiseMenu(Context context, EditorManager editorManager) {
        super(context,editorManager);
    }

    @Override
    protected void initView() {
        seekBar = (VideoProgressSeekBar)findViewById(R.id.strength_seekbar);

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(R.string.str_edit_noise);

        float strength = mEditorManager.getEditParam().getNoiseStrength();
        // Set before the listener is attached, so loading the stored value does not fire an
        // update; a strength of 0.357 shows as 35 because the cast truncates.
        seekBar.setProgress((int) (strength * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                float vignetteStrength = i/100.0f;
                setNoiseStrength(vignetteStrength);
                if (vignetteStrength > 0) {
                    // 10 identifies the noise menu
                    mMenuItemClickListener.OnMenuItemClick(10, 0, vignetteStrength);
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

    public void setNoiseStrength(float strength){
        if (strength < 0){
            return;
        }
        if (mEditorManager!= null && mEditorManager.getEditParam() != null){
            mEditorManager.getEditParam().setNoiseStrength(strength);
            mEditorManager.updateEffect(10);
        }
    }

}
