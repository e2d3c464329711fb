package com.cydelor.storyart.staticmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.cydelor.storyart.adapter.TextureAdapter;
import com.cydelor.storyart.bean.StaticElement;
import com.cydelor.storyart.common.media.FontUtils;

import java.io.File;

/**
 * Shows a text element: its text (placeHolder), font, size (template units), colour, alignment
 * and, when texBitmapIndex is set, a texture fill instead of the colour.
 */
public class TextDisplayView extends TextView {

    public TextDisplayView(Context context) {
        super(context);
    }

    public void apply(StaticElement element, float ratio) {
        setText(element.getPlaceHolder());
        setTypeface(loadTypeface(getContext(), element.getFontName()));
        // Template units times ratio give pixels, and COMPLEX_UNIT_PX keeps the system from
        // scaling the size again by density or font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getFontSize() * ratio);
        // Line spacing is a multiplier of the font's own spacing with nothing added, so 1 is
        // normal.
        setLineSpacing(0, element.getLineSpacing());
        Layout.Alignment alignment = element.getTextAlignment();
        // ALIGN_NORMAL goes left and ALIGN_OPPOSITE goes right. Any other value, null included, is
        // centred.
        setGravity(Gravity.CENTER_VERTICAL | (alignment == Layout.Alignment.ALIGN_NORMAL ? Gravity.LEFT
                : alignment == Layout.Alignment.ALIGN_OPPOSITE ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL));
        int color = Color.BLACK;
        // An empty or unparseable colour falls back to black instead of throwing.
        try {
            if (!TextUtils.isEmpty(element.getTextColor())) {
                color = Color.parseColor(element.getTextColor());
            }
        } catch (IllegalArgumentException e) {
            color = Color.BLACK;
        }
        setTextColor(color);
        int texture = element.getTexBitmapIndex();
        // An index outside the texture table, such as -1, means no texture. The shader is cleared
        // then, because the Paint keeps one set by an earlier apply.
        if (texture >= 0 && texture < TextureAdapter.textureIds.length) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), TextureAdapter.textureIds[texture]);
            getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            getPaint().setShader(null);
        }
        invalidate();
    }

    /** A path names a downloaded font file; anything else a font of the app's list. */
    public static Typeface loadTypeface(Context context, String fontName) {
        // A font file path starts with the separator. A file that fails to load gives the default
        // typeface instead of an exception.
        if (!TextUtils.isEmpty(fontName) && fontName.startsWith(File.separator)) {
            try {
                return Typeface.createFromFile(fontName);
            } catch (Exception e) {
                return Typeface.DEFAULT;
            }
        }
        return FontUtils.loadFonts(context).get(FontUtils.indexOfFont(context, fontName)).getTypeface();
    }
}
