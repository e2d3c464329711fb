package filter.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import filter.template.FilterFactory;
import filter.template.NameTranslator;

/** The filter catalogue that the application starts, over a filters/<Cat>/config.json tree. */
@RunWith(RobolectricTestRunner.class)
// A plain Application: the app's own start-up (MainApplication) inits these libraries on its threads.
@Config(application = android.app.Application.class)
public class FilterRepositoryTest {
  /**
   * Locale is captured here and restored after each test, since the default locale is shared by
   * the whole JVM.
   */
  private final Context app = RuntimeEnvironment.getApplication();
  private final Locale locale = Locale.getDefault();

  /**
   * Every non-final static field except String[] fields is nulled, so the next init rebuilds the
   * catalogue. set(null, null) throws on a primitive field, so the loop relies on there being
   * none.
   */
  @Before
  public void clearCatalogue() throws Exception {
    // the catalogue lives in statics, which outlive one test's application
    for (Class<?> c : new Class<?>[] {FilterFactory.class, NameTranslator.class}) {
      for (Field f : c.getDeclaredFields()) {
        if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
            && f.getType() != String[].class) {
          f.setAccessible(true);
          f.set(null, null);
        }
      }
    }
  }

  @After
  public void restoreLocale() {
    Locale.setDefault(locale);
  }

  @Test
  public void startLoadsCategoriesInDefaultOrder() throws Exception {
    // origin is listed first but loads after Chic, and its filter name comes out as
    // "Originorigin".
    Context ctx = withAssets(
        "filters/origin/config.json", "{\"name\":\"Origin\",\"list\":[\"origin\"]}",
        "filters/Chic/config.json", "{\"name\":\"Chic\",\"list\":[\"1\",\"2\"]}");
    FilterRepository.init(ctx);
    FilterRepository.preload();

    assertEquals(Arrays.asList("Chic/Chic1", "Chic/Chic2", "Origin/Originorigin"),
        names(FilterRepository.getFilters()));
    SharedPreferences prefs = ctx.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
    // The category list is stored as a count plus one entry per index; key + "0" holds the first
    // path.
    assertEquals(32, prefs.getInt("category_list_20201110", 0));
    assertEquals("filters/Chic", prefs.getString("category_list_202011100", null));
  }

  @Test
  public void localizedCategoryNamesGiveEnglishFilterNames() throws Exception {
    // Under zh_TW the filter names stay English, and translate maps the name_zh text back to
    // "Chic".
    Locale.setDefault(Locale.TRADITIONAL_CHINESE);
    Context ctx = withAssets(
        "filters/Chic/config.json",
        "{\"name\":\"Chic\",\"name_zh\":\"潮流\",\"name_zh_TW\":\"時尚\",\"list\":[\"1\"]}",
        "filters/Urban/config.json", "{\"name\":\"Urban\",\"list\":[\"1\"]}");
    FilterRepository.init(ctx);

    assertEquals(Arrays.asList("Chic/Chic1", "Urban/Urban1"), names(FilterRepository.getFilters()));
    assertEquals("Chic", NameTranslator.getInstance().translate("潮流"));
    // A name with no mapping comes back unchanged.
    assertEquals("Sketch", NameTranslator.getInstance().translate("Sketch"));
  }

  @Test
  public void legacyCategoryListIsMigratedOnce() throws Exception {
    Context ctx = withAssets(
        "filters/Chic/config.json", "{\"name\":\"Chic\",\"list\":[\"1\"]}",
        "filters/default/config.json", "{\"name\":\"Default\",\"list\":[\"x\",\"purity\",\"Girly\"]}",
        "filters/bling/config.json", "{\"name\":\"Bling\",\"list\":[\"Gold\"]}");
    SharedPreferences prefs = ctx.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
    // The unsuffixed keys are the old storage form that init has to migrate.
    prefs.edit().putInt("category_list", 3).putString("category_list0", "filters/Chic")
        .putString("category_list1", "filters/default").putString("category_list2", "filters/bling")
        .commit();

    FilterRepository.init(ctx);

    List<String> paths = new ArrayList<>();
    for (Filter f : FilterRepository.getFilters()) {
      paths.add(f.getPath().substring("filters/".length()));
    }
    // built-in defaults first, in their order, and the blings right after "purity"
    assertEquals(Arrays.asList("Chic/1", "default/Girly", "default/new001", "default/miracle",
        "default/new002", "default/Glimmer", "default/new2", "default/purity", "bling/Origin",
        "bling/Multi", "bling/Gold", "default/violet", "default/x"), paths);
    // The old keys are removed, so a later init finds nothing to migrate again.
    assertFalse(prefs.contains("category_list"));
    assertFalse(prefs.contains("category_list0"));
    assertEquals(3, prefs.getInt("category_list_20201110", 0));
    assertEquals("filters/bling", prefs.getString("category_list_202011102", null));
    // 13 is the length of the merged list above; default/x, which is not a built-in, ends up last.
    assertEquals(13, prefs.getInt("filter_list_20201110", 0));
  }

  private static List<String> names(List<Filter> filters) {
    List<String> names = new ArrayList<>();
    for (Filter f : filters) {
      names.add(f.toString());
    }
    return names;
  }

  /** The application with an asset tree of {path, text} pairs in place of its own assets. */
  private Context withAssets(String... files) throws Exception {
    File zip = File.createTempFile("assets", ".zip", app.getCacheDir());
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      List<String> dirs = new ArrayList<>();
      for (int i = 0; i < files.length; i += 2) {
        String path = "assets/" + files[i];
        for (int s = path.indexOf('/'); s > 0; s = path.indexOf('/', s + 1)) {
          String dir = path.substring(0, s + 1);
          // A zip may not hold the same entry twice, and sibling files share parent folders, so
          // each folder entry is written only once.
          if (!dirs.contains(dir)) {
            dirs.add(dir);
            out.putNextEntry(new ZipEntry(dir));
          }
        }
        out.putNextEntry(new ZipEntry(path));
        out.write(files[i + 1].getBytes("UTF-8"));
      }
    }
    AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
    // addAssetPath is not public API, so it is reached by reflection; the zip's assets/ folder
    // becomes what getAssets() lists.
    AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
    // Only getAssets is replaced. Preferences still come from the real application, so values
    // written before init are seen by it.
    return new ContextWrapper(app) {
      @Override
      public AssetManager getAssets() {
        return assets;
      }
    };
  }
}
