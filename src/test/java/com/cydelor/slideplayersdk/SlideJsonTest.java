package com.cydelor.slideplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.slideplayerdemo.bean.SlideImageInfo;
import com.cydelor.slideplayerdemo.bean.SlideResInfo;
import com.cydelor.slideplayerdemo.bean.SlideTextInfo;
import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.storyart.common.bean.ex.Compose;
import com.cydelor.storyart.common.bean.ex.ComposeConverter;
import com.cydelor.storyart.common.bean.ex.ResInfoParser;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import kotlin.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideJsonTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void templateComposeComesFromLottieAndReadsBackAsSlideInfo() throws Exception {
        File dir = SlideFolder.make(tmp.newFolder("7738"), 50, false);
        // Without compose.json the compose is built from data.json: 50 frames at 40 ms give 2000
        // ms.
        Compose compose = ComposeConverter.Companion.convert(context, dir.getPath(), true);
        assertEquals(2000, compose.getLifetime());

        SlideInfo info = new SlideInfo(dir.getPath(), new Gson().toJson(compose));
        assertEquals(720, info.getWidth());
        // Frames from ip 0 to op 50 inclusive count as 51.
        assertEquals(51, info.getFrameCount());
        SlideInfo.SlideLayer layer = info.getLayers().get(0);
        assertEquals(2, layer.getTypeCode());
        assertEquals(dir.getPath() + "/data.json", layer.getPath());
        // The slide layer covers the whole frame, so its normalized bottom is 1.
        assertEquals(1f, layer.getNormalizedRect().bottom, 0f);

        // An empty folder gives null rather than a compose.
        assertNull(ComposeConverter.Companion.convert(context, tmp.newFolder("empty").getPath(), true));
    }

    @Test
    public void mvResourcesListImagesAndPlacedTexts() throws Exception {
        File dir = SlideFolder.make(tmp.newFolder("a_mv"), 25, true);
        Pair<List<SlideResInfo>, List<SlideTextInfo>> res = ResInfoParser.parseResInfo(context, dir.getPath(), false);
        // The image layer and the text layer; the text also appears in the second list.
        assertEquals(2, res.getFirst().size());
        SlideImageInfo image = (SlideImageInfo) res.getFirst().get(0);
        assertEquals(1, image.getLayerId());
        assertEquals(dir.getPath() + "/images/img_0.jpg", image.getCurrentImgPath());
        // 360 / 640 = 0.5625.
        assertEquals(0.5625f, image.getAspect(), 1e-4);

        SlideTextInfo text = res.getSecond().get(0);
        assertTrue(res.getFirst().contains(text));
        assertEquals(2, text.getLayerId());
        assertEquals("Hello", text.getText());
        assertEquals(500, text.getEndTime());
        // The rect reads as x, y, width, height in a 720x1280 frame: (72 + 360 / 2) / 720 = 0.35
        // and 256 / 1280 = 0.2.
        assertEquals(0.35f, text.getCenter().x, 1e-4);
        assertEquals(0.2f, text.getSize().y, 1e-4);
    }
}
