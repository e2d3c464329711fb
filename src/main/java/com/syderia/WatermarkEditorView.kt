/*
 * Inflates a data-bound watermark editor layout into this RelativeLayout and toggles a close icon
 * plus a grey stroke background around the watermark image. The binding receives this view as its
 * editor, so layout expressions can call its methods. A registered BehaviorAction is told when the
 * icon is shown and when a close click is forwarded.
 */
package com.syderia

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import com.example.watermark.R
import com.example.watermark.databinding.MainWatermarkEditorBinding

class WatermarkEditorView: RelativeLayout
{

    lateinit var binding: MainWatermarkEditorBinding
    // Null until setBehaviorAction is called, and the safe calls below skip notification until
    // then.
    private var behaviorAction: BehaviorAction? = null

    constructor(context: Context) : super(context)
    {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.main_watermark_editor,
            this,
            true
        )
        binding.setEditor(this)

        // Posting defers the task until the view's message queue runs it, after the constructor
        // has returned.
        binding.editorLayout.post(WatermarkEditorPostTask(this))
    }


    @SuppressLint("NewApi")
    fun hideCloseIcon() {
        // This check means repeated calls leave an already hidden icon alone.
        if (binding.watermarkCloseIv.visibility == View.VISIBLE) {
            binding.watermarkIvRl.background = null
            binding.watermarkCloseIv.visibility = View.GONE
        }
    }

    fun notifyCloseClicked() { behaviorAction?.onCloseClicked() }

    fun showCloseIcon() {
        binding.watermarkIvRl.setBackgroundResource(R.drawable.shape_stroke_grey_bg)
        binding.watermarkCloseIv.visibility = View.VISIBLE
        behaviorAction?.onCloseShown()
    }

    fun setBehaviorAction(action: BehaviorAction) { behaviorAction = action }

    interface BehaviorAction {
        fun onCloseClicked()
        fun onCloseShown()
    }
}
