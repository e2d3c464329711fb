package com.cydelor.mvengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.cydelor.slideplayerdemo.bean.SlideTextInfo;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPTextParam;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextParamsTest {
    @Test
    public void textAndLogoParamsCarryTheirLayerIndexAndTimes() {
        SlideTextInfo info = new SlideTextInfo();
        info.setLayerId(4);
        info.setSubTextLayerId(0);
        info.setSubLogoId(1);
        info.setRect(new RectF(0.1f, 0.2f, 0.5f, 0.4f));
        info.setRotation(15f);
        info.setStart(200);
        info.setDuration(300);
        info.setText("Hi");
        info.setHasLogo(true);
        info.setLogo_path("/logo.png");

        // One param per part of the text layer: the text at index 0, then the logo at index 1 when
        // hasLogo is set.
        List<SPResParam> params = SlidePlayerView.createTextParams(info);
        assertEquals(2, params.size());
        SPTextParam text = (SPTextParam) params.get(0);
        assertEquals(4, text.layerId);
        assertEquals(0, text.index);
        // The end is start plus duration: 200 + 300 = 500.
        assertEquals(500f, text.getParams().get("endMS"));
        // Rotation is passed with its sign flipped.
        assertEquals(-15f, text.getParams().get("rotate"));
        assertEquals(1f, text.getParams().get("textType"));
        // Center x is the rect's midpoint: (0.1 + 0.5) / 2 = 0.3.
        assertEquals(0.3f, ((PointF) text.getParams().get("center")).x, 1e-6);
        assertTrue(SPTextParam.isValueString("text"));
        assertTrue(SPTextParam.isValueFloat("fontSize"));

        SPTextParam logo = (SPTextParam) params.get(1);
        assertEquals(4, logo.layerId);
        assertEquals(1, logo.index);
        assertEquals(2f, logo.getParams().get("textType"));
        assertSame("/logo.png", logo.getParams().get("logoPath"));
    }
}
