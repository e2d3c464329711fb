package com.cydelor.storyart.common.bean.ex

/** The top level of a Lottie animation (data.json): size, frame rate, in/out frames, image assets. */
class LottieInfo {
    var w = 0
    var h = 0
    /**
     * Frame rate and in/out frames. They stay 0 when data.json leaves them out.
     */
    var fr = 0f
    var ip = 0f
    var op = 0f
    var assets: List<Asset>? = null

    class Asset {
        var id: String? = null
        var w = 0
        var h = 0
        /**
         * The folder prefix u and the file name p are joined with no separator to form the image
         * path.
         */
        var u: String? = null
        var p: String? = null
        var refId: String? = null
        var artFilter: String? = null
    }
}
