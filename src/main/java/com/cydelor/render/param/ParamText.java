/*
 * Text layer; empty only when both text and resPath are null or empty.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamText extends ParamLayer {

    public String text;


    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(text) && super.isEmpty();
    }
}
