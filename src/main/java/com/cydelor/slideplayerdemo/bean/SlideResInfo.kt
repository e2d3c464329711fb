package com.cydelor.slideplayerdemo.bean

/** A replaceable resource of a slide show; the type tells image and text entries apart. */
open class SlideResInfo(val resType: SlideResInfoType)
