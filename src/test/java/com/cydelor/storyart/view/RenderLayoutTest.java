package com.cydelor.storyart.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.storyart.editor.noise.NoiseMenu;
import com.cydelor.storyart.editor.vignette.VignetteMenu;
import com.cydelor.storyart.filter.EditorManager;
import com.cydelor.storyart.video.VideoProgressSeekBar;
import com.cydelor.storyart.R;
import com.cydelor.storyart.render.EditorRenderView;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.TextureComponent;
import com.lanrovo.render.engine.view.FilterView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import filter.repository.FilterRepository;
import filter.template.FilterFactory;

/**
 * The photo editor's render layout: a catalogue filter on a photo and its save, and the noise and
 * vignette menus, through the render task queue to the (plain stand-in) engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderLayoutTest {
  private Activity activity;
  private EditorManager editorManager;
  private RenderLayout layout;

  @Before
  public void setUp() throws Exception {
    // FilterFactory's static non-final fields keep state between tests in the same JVM. Nulling
    // them makes this test's repository the one used.
    for (Field f : FilterFactory.class.getDeclaredFields()) {
      if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
          && f.getType() != String[].class) {
        f.setAccessible(true);
        f.set(null, null);
      }
    }
    // One category, Chic, holding one filter, "1". Its percent of 0.6 is the filter strength
    // asserted below.
    FilterRepository.init(withAssets(
        "filters/Chic/config.json", "{\"name\":\"Chic\",\"list\":[\"1\"]}",
        "filters/Chic/1/config.json", "{\"params\":[{\"name\":\"percent\",\"value\":0.6}]}",
        "filters/Chic/1/vertex.glsl", "attribute vec4 position;",
        "filters/Chic/1/fragment.glsl", "uniform sampler2D tex;"));

    activity = Robolectric.buildActivity(Activity.class).setup().get();
    editorManager = new EditorManager();
    layout = new RenderLayout(activity);
    layout.setEditorManager(editorManager);
    // 0.75 is width over height for the 300 × 400 photo used below, and is also what
    // getAspectRatio must report.
    layout.createRenderView(0.75f);
    activity.setContentView(layout);
    // The engine is made on the GL thread, so the layout is settled before any test reads it.
    settle();
  }

  @Test
  public void catalogueFilterReachesTheEngineAndTheSaveHandsBackTheRenderedPhoto() throws Exception {
    Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.RED);
    layout.setImage(photo);
    Filter filter = FilterRepository.getFilters().get(0);
    editorManager.getEditParam().getFilter().setFilter(filter);
    editorManager.updateEffect(4);
    settle();

    RenderEngine engine = engine(layout);
    assertSame(filter, engine.filter);
    assertEquals(0.6f, engine.filterStrength, 1e-6);
    assertSame(photo, engine.image);
    assertEquals(0.75f, editorManager.getAspectRatio(), 1e-6);

    Bitmap saved = layout.getRenderView().captureBitmap(photo);
    assertEquals(300, saved.getWidth());
    assertEquals(400, saved.getHeight());
    // The saved bitmap keeps the photo's 300 × 400 size and its red at the centre.
    assertEquals(Color.RED, saved.getPixel(150, 200));
  }

  @Test
  public void vignetteAndNoiseMenusDriveTheRenderParams() throws Exception {
    List<String> reported = new ArrayList<>();
    VignetteMenu vignette = new VignetteMenu(activity, editorManager);
    NoiseMenu noise = new NoiseMenu(activity, editorManager);
    vignette.setOnMenuItemClickListener((id, index, value) -> reported.add(id + ":" + value));
    noise.setOnMenuItemClickListener((id, index, value) -> reported.add(id + ":" + value));

    ((VideoProgressSeekBar) vignette.findViewById(R.id.strength_seekbar)).setProgress(40);
    ((VideoProgressSeekBar) noise.findViewById(R.id.strength_seekbar)).setProgress(25);
    settle();

    RenderEngine engine = engine(layout);
    // Seek bar progress is out of 100: 40 gives 0.4 and 25 gives 0.25. The menus report ids 11 for
    // vignette and 10 for noise.
    assertEquals(0.4f, engine.vignette, 1e-6);
    TextureComponent grain = (TextureComponent) engine.getComponent(ComponentType.Texture);
    assertEquals(1.0f, grain.getStrength(), 1e-6);
    assertEquals(40, editorManager.getEditParam().getIntVignetteStrength());
    assertEquals(25, editorManager.getEditParam().getIntNoiseStrength());
    assertEquals("[11:0.4, 10:0.25]", reported.toString());
  }

  @Test
  public void paramsChangedBeforeTheSurfaceIsReadyWaitAndOnlyTheLatestApplies() throws Exception {
    // The fresh layout is not attached yet, so its surface is not ready and the updates below must
    // wait for it.
    RenderLayout fresh = new RenderLayout(activity);
    fresh.setEditorManager(editorManager);
    fresh.createRenderView(1f);
    // Only the vignette strength is changed; the noise strength is left as it was.
    editorManager.getEditParam().setVignetteStrength(0.2f);
    editorManager.updateEffect(10);
    editorManager.updateEffect(11);
    activity.setContentView(fresh);
    settle(fresh);

    RenderEngine engine = engine(fresh);
    assertEquals(0.2f, engine.vignette, 1e-6);
    TextureComponent grain = (TextureComponent) engine.getComponent(ComponentType.Texture);
    // Once the surface exists the latest params apply: vignette 0.2, and grain still 0.
    assertEquals(0f, grain.getStrength(), 0);
  }

  @Test
  @Config(qualifiers = "w360dp-h1200dp-xhdpi")
  public void aJpegIsDecodedOffTheMainThreadToAnEvenWidth() throws Exception {
    // An odd width of 481 must decode to 480, the even width just below it.
    Bitmap photo = Bitmap.createBitmap(481, 301, Bitmap.Config.ARGB_8888);
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
    renderView(layout).setImage(jpeg.toByteArray());

    RenderEngine engine = engine(layout);
    // Decoding runs off the main thread, so this polls for up to 5 s until the engine has the
    // image.
    for (int i = 0; i < 100 && engine.image == null; i++) {
      Thread.sleep(50);
      settle();
    }
    assertEquals(480, engine.image.getWidth());
  }

  private void settle() throws Exception {
    settle(layout);
  }

  /** Lets the main looper and the layout's GL thread run until both are idle. */
  private static void settle(RenderLayout layout) throws Exception {
    // Each round drains the main looper and then pushes a marker through the GL queue, waiting up
    // to 10 s for it. It then advances the main clock 300 ms for delayed posts. Four rounds cover
    // work that each thread posts to the other.
    for (int i = 0; i < 4; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      CountDownLatch done = new CountDownLatch(1);
      layout.queueRenderEvent(done::countDown);
      assertTrue(done.await(10, TimeUnit.SECONDS));
      shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }
  }

  /** The engine behind the layout's render view (EditorRenderView keeps the view private). */
  private static RenderEngine engine(RenderLayout layout) throws Exception {
    RenderEngine engine = renderView(layout).getEngine();
    assertNotNull(engine);
    return engine;
  }

  private static FilterView renderView(RenderLayout layout) throws Exception {
    // EditorRenderView keeps the view private, so it is reached by reflection.
    Field f = EditorRenderView.class.getDeclaredField("renderView");
    f.setAccessible(true);
    return (FilterView) f.get(layout.getRenderView());
  }

  /** The application with an asset tree of {path, text} pairs in place of its own assets. */
  private static Context withAssets(String... files) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    File zip = File.createTempFile("assets", ".zip", app.getCacheDir());
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      List<String> dirs = new ArrayList<>();
      for (int i = 0; i < files.length; i += 2) {
        String path = "assets/" + files[i];
        // Every parent directory gets its own entry, once. For "assets/filters/Chic/1/config.json"
        // the entries are "assets/", "assets/filters/", "assets/filters/Chic/" and
        // "assets/filters/Chic/1/".
        for (int s = path.indexOf('/'); s > 0; s = path.indexOf('/', s + 1)) {
          String dir = path.substring(0, s + 1);
          if (!dirs.contains(dir)) {
            dirs.add(dir);
            out.putNextEntry(new ZipEntry(dir));
          }
        }
        out.putNextEntry(new ZipEntry(path));
        out.write(files[i + 1].getBytes("UTF-8"));
      }
    }
    // addAssetPath is called by reflection on a new AssetManager. The wrapper then returns only
    // the zip's assets.
    AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
    AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
    return new ContextWrapper(app) {
      @Override
      public AssetManager getAssets() {
        return assets;
      }
    };
  }
}
