package com.cydelor.storyart.common.bean.ex

/** Player settings a view hands to the slide SDK. */
class Config {
    /**
     * By default the player autoplays, loops and shows the watermark without saving it, with sound
     * on.
     */
    var isAutoPlay = true
    var mLoop = true
    var isShowWatermark = true
    var isSaveWatermark = false
    var isSoundOff = false
}
