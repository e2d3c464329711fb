/*
 * Common base holding a background's type and its VIP flag.
 */
package com.cydelor.storyart.fodderbg.bean

import com.cydelor.storyart.fodderbg.FodderBgType

open class FodderBg(
    open val type: FodderBgType,
    open val isVip: Boolean
)
