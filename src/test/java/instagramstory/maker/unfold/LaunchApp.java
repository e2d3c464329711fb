package instagramstory.maker.unfold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.cydelor.common.utils.DeviceUtils;

import instagramstory.maker.unfold.host.ResourceServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the Application and the manifest's LAUNCHER activity under
 * Robolectric, lets the main looper run and saves a screenshot to target/screenshots/.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
  @Test
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    System.out.println("Application: " + app.getClass().getName());
    // The resource server stand-in serves the sample catalogue at the manifest's resource_host.
    String host = DeviceUtils.getMetaDataOrDefault(app, "resource_host", null);
    // Without a resource_host entry no server starts; the finally block stops the server even when
    // launch throws, so its port is free for the next run.
    ResourceServer server = host == null ? null : ResourceServer.start(new File("src/test/resources/resource-server"), host);
    try {
      launch(app);
    } finally {
      if (server != null) {
        server.stop();
      }
    }
  }

  private static void launch(Context app) throws Exception {
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    String name = intent.getComponent().getClassName();
    Class<? extends Activity> cls;
    try {
      cls = Class.forName(name).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      // A launcher class that is not compiled ends the run here without a screenshot instead of
      // failing the test.
      System.out.println("Launcher " + name + " is not in the build yet (src/build/excludes.txt)");
      return;
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
    // An activity that finishes in onCreate hands the start on (MainActivity to the onboarding for a new user).
    while (controller.get().isFinishing() && (intent = shadowOf(controller.get()).getNextStartedActivity()) != null) {
      name = intent.getComponent().getClassName();
      cls = Class.forName(name).asSubclass(Activity.class);
      controller = Robolectric.buildActivity(cls, intent).create();
    }
    Activity activity = controller.start().postCreate(null).resume().visible().get();
    // 40 rounds of 50 ms give about 2 s on both clocks: the sleep lets work on real threads go on,
    // and idleFor runs posted and delayed main-looper tasks.
    for (int i = 0; i < 40; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }
    View decor = activity.getWindow().getDecorView();
    // visible() lays out the decor. At 360dp and xhdpi (2x) it is 720 px wide. A zero size would
    // make createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // The file is named after the last activity in the chain, so a later run overwrites it.
    File out = new File("target/screenshots/" + cls.getSimpleName() + ".png");
    out.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("Started " + name + ", screenshot " + out.getAbsolutePath()
        + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
  }
}
