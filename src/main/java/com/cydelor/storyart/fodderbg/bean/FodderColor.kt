/*
 * A plain color background choice, with its color kept as a string.
 */
package com.cydelor.storyart.fodderbg.bean

import com.cydelor.storyart.fodderbg.FodderBgType

data class FodderColor(
    override val type: FodderBgType,
    override val isVip: Boolean,
    val bgColorString: String
) : FodderBg(type, isVip)
