/*
 * Checks the effect params behind tool ids and how BitmapRenderer passes them to its native
 * player, by reading renderer.nativePlayer.calls, a list of recorded calls written as name[args].
 * Tests assert on substrings and, through count, on prefixes of those strings. The sticker test
 * fires a callback from nativePlayer.stickerCallbacks as the native side would, then idles the
 * main looper before reading the listener.
 */
package com.cydelor.render.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cydelor.render.param.AlphaMixParam;
import com.cydelor.render.param.AmbientParam;
import com.cydelor.render.param.BackgroundParam;
import com.cydelor.render.param.BeautyParam;
import com.cydelor.render.param.BitmapParam;
import com.cydelor.render.param.BlendParam;
import com.cydelor.render.param.BrightnessParam;
import com.cydelor.render.param.ColorAdjustParam;
import com.cydelor.render.param.FaceLiftParam;
import com.cydelor.render.param.FacialShapeParam;
import com.cydelor.render.param.PairValueParam;
import com.cydelor.render.param.ParamFactory;
import com.cydelor.render.param.ParamTexture;
import com.cydelor.render.param.PointsParam;
import com.cydelor.render.param.SkinColorParam;
import com.cydelor.render.param.StickerAnimParam;
import com.cydelor.render.sticker.StickerListener;
import com.cydelor.render.sticker.StickerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Effect params: each tool gets the param its renderer reads, and the renderer hands it to the native player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapRendererTest {

  /**
   * Sets one param for each of three tools, renders twice, and checks both the values sent and
   * that resources are sent only once.
   */
  @Test
  public void paramsOfTheToolsRenderIntoABitmap() {
    BitmapRenderer renderer = new BitmapRenderer(RuntimeEnvironment.getApplication());
    // Ids come back in the order of the tool ids given, so ids[0] belongs to tool 134.
    int[] ids = renderer.addEffects(134, 136, 107);
    // getEffectParam returns the param as the variable's type; tool 134 must give a
    // ColorAdjustParam, as in the factory table below.
    ColorAdjustParam vignette = renderer.getEffectParam(ids[0]);
    vignette.type = 2;
    vignette.value = 0.5f;
    BitmapParam overlay = renderer.getEffectParam(ids[1]);
    overlay.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    overlay.alpha = 0.3f;
    ParamTexture texture = renderer.getEffectParam(ids[2]);
    texture.resPath = "filters/Chic/1";
    texture.alpha = 0.8f;

    renderer.setSourceBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    // Two resets at the same 64×48 size make the first and the second pass.
    renderer.resetWithBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    renderer.resetWithBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

    List<String> calls = renderer.nativePlayer.calls;
    String all = calls.toString();
    // The first number in each expected call is the effect id, which these strings expect to be 1,
    // 2 and 3.
    assertTrue(all, all.contains("setColorAdjust[1, 2, 0.5]"));
    assertTrue(all, all.contains("setTextureAlpha[2, 0.3]"));
    assertTrue(all, all.contains("setFilterAlpha[3, 0.8]"));
    assertTrue(all, all.contains("renderToBitmap[64, 48]"));
    // resources load on the first pass only
    assertEquals(1, count(calls, "loadResource[1, adjusts/vignette/vignette.webp, true, false]"));
    assertEquals(1, count(calls, "loadResource[3, filters/Chic/1, true, false]"));
    // Prefix match, so the texture for effect 2 is counted once whatever its other arguments.
    assertEquals(1, count(calls, "setTexture[2, "));
  }

  /**
   * Pause and resume before any rendering must leave the player alive.
   */
  @Test
  public void rendersAfterPauseAndResumeWithALivePlayer() {
    BitmapRenderer renderer = new BitmapRenderer(RuntimeEnvironment.getApplication());
    renderer.pause();
    renderer.resume();
    renderer.setSourceBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    renderer.resetWithBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

    String all = renderer.nativePlayer.calls.toString();
    // The list's toString ends in its own "]", hence "]]": renderToBitmap must be the last call.
    assertTrue(all, all.endsWith("renderToBitmap[64, 48]]"));
    assertFalse(all, all.contains("release[]"));
  }

  @Test
  public void factoryMakesTheParamEachRendererReads() {
    // Each row pairs a tool id with the param class ParamFactory must create for it.
    Object[][] expected = {
        {108, PointsParam.class}, {109, PairValueParam.class}, {111, BlendParam.class},
        {112, SkinColorParam.class}, {116, BeautyParam.class}, {118, FacialShapeParam.class},
        {119, StickerAnimParam.class}, {120, AmbientParam.class}, {132, BrightnessParam.class},
        {134, ColorAdjustParam.class}, {135, AlphaMixParam.class}, {136, BitmapParam.class},
        {137, BackgroundParam.class}, {143, FaceLiftParam.class}};
    for (Object[] e : expected) {
      assertEquals("tool " + e[0], e[1], ParamFactory.createParam((Integer) e[0]).getClass());
    }
  }

  @Test
  public void stickerStateReachesTheListenerRegisteredForItsEffect() {
    BitmapRenderer renderer = new BitmapRenderer(RuntimeEnvironment.getApplication());
    // Tool 119 maps to StickerAnimParam in the table above.
    int id = renderer.addEffect(119, 0);
    List<String> seen = new ArrayList<>();
    renderer.getStickerRenderer().setStickerListener(id, new StickerListener() {
      @Override
      public void onStickerInit(String stickerDir, int index) {
      }

      @Override
      public void onStateChanged(StickerState state, int[][] index) {
        seen.add(state.stickerPath + " valid=" + state.isValid + " blink=" + state.isEyeBlink);
      }
    });

    // Calls the registered callback with state bits 0b101 and no index data; the listener is
    // expected to see isValid and isEyeBlink both true.
    renderer.nativePlayer.stickerCallbacks.get(id).onStkStateChanged(id, "sticker/cat", 0b101, null);
    // The listener's result is read only after main-looper tasks have run.
    ShadowLooper.idleMainLooper();

    assertEquals("[sticker/cat valid=true blink=true]", seen.toString());
  }

  /**
   * Counts entries starting with prefix, so trailing arguments are not compared; an empty list
   * gives 0.
   */
  private static int count(List<String> calls, String prefix) {
    int n = 0;
    for (String c : calls) {
      if (c.startsWith(prefix)) {
        n++;
      }
    }
    return n;
  }
}
