package com.cydelor.storyart.filter;

/** The filter held by the editor's parameters; RenderViewBase reads it as a FilterConfig. */
public class ImageFilter extends FilterConfig {
}
