package com.cydelor.opengllib.filter;

/**
 * ExternalTextureFilter under the names init/destroy.
 */
public class GLFilter extends ExternalTextureFilter {

    /**
     * destroy and release do the same cleanup.
     */
    public void destroy() {
        release();
    }
}
