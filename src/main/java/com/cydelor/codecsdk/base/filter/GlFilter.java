package com.cydelor.codecsdk.base.filter;

import com.cydelor.opengllib.filter.ExternalTextureFilter;

/**
 * ExternalTextureFilter whose reset drops the GL program, so init builds it again.
 */
public class GlFilter extends ExternalTextureFilter {

    public void reset() {
        release();
        // Cleared only after release has run, so the next init builds a fresh program.
        program = null;
    }
}
