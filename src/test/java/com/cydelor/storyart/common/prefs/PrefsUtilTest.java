package com.cydelor.storyart.common.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.cydelor.storyart.m.IntListStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void defaultTypePicksTheGetter() {
    // commit() writes synchronously, so the reads below see these values.
    context.getSharedPreferences("app_data", Context.MODE_PRIVATE).edit()
        .putInt("count", 3).putString("name", "a").commit();
    // The default's type picks the getter: Integer reads an int, String a string and Long a long.
    // A missing key gives back the default.
    assertEquals(3, PrefsUtil.getValue(context, "count", 0));
    assertEquals("a", PrefsUtil.getValue(context, "name", ""));
    assertEquals(7L, PrefsUtil.getValue(context, "missing", 7L));
    // A default of any other type gives null, even for a key that exists.
    assertNull(PrefsUtil.getValue(context, "count", new Object()));
    // A null context gives null.
    assertNull(PrefsUtil.getValue(null, "count", 0));
  }

  @Test
  public void intListRoundTripAndBrokenJson() {
    // A missing key gives an empty list, not null.
    assertTrue(IntListStore.getIntList(context, "ids", "new").isEmpty());
    IntListStore.saveIntList(context, "ids", "new", Arrays.asList(4, 9));
    assertEquals(Arrays.asList(4, 9), IntListStore.getIntList(context, "ids", "new"));
    // Unparseable JSON gives null, unlike a missing key.
    context.getSharedPreferences("ids", Context.MODE_PRIVATE).edit().putString("new", "{").commit();
    assertNull(IntListStore.getIntList(context, "ids", "new"));
  }
}
