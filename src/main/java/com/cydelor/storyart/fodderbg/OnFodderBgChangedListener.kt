package com.cydelor.storyart.fodderbg

import com.cydelor.storyart.fodderbg.bean.FodderBg

/**
 * Hears every tap on a background in FodderBgAdapter, locked ones included.
 */
interface OnFodderBgChangedListener {
    /**
     * Locked items arrive too, so check the lock before applying.
     */
    fun onFodderBgChanged(fodder: FodderBg)
}
