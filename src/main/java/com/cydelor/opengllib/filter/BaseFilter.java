/*
 * Forwards draw, texture and release calls to a shader program and a helper, skipping whichever is
 * null; release frees the program, then the helper.
 */
package com.cydelor.opengllib.filter;

import com.cydelor.opengllib.helper.FilterHelper;
import com.cydelor.opengllib.program.ShaderProgram;

public class BaseFilter {
    protected ShaderProgram program;
    protected FilterHelper helper;

    public void release() {
        if (program != null) {
            program.release();
        }

        releaseHelper();
    }

    public void releaseHelper() {
        if (helper != null) {
            helper.release();
            // Clearing the field makes a second release or releaseHelper do nothing.
            helper = null;
        }
    }

    public void draw() {
        if (program != null) {
            program.draw();
        }
    }

    public void setTextureId(int texId) {
        if (program != null) {
            program.setTextureId(texId);
        }
    }
}
