package com.cydelor.baseevent.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.storagesdk.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageWriterTest {

    @Test
    public void valuesKeepTheirTypeOtherTypesBecomeTextAndNullIsSkipped() {
        Context context = RuntimeEnvironment.getApplication();
        StorageManager.initialize(context);
        StorageWriter.putAppData(context, "s", "text");
        StorageWriter.putAppData(context, "i", 7);
        StorageWriter.putAppData(context, "b", true);
        StorageWriter.putAppData(context, "f", 1.5f);
        StorageWriter.putAppData(context, "l", 9L);
        // A double is not a SharedPreferences type, so it is stored as text: "2.25" is read back
        // at the end.
        StorageWriter.putAppData(context, "d", 2.25d);
        // A null value writes nothing, so "n" stays absent.
        StorageWriter.putAppData(context, "n", null);
        // Without a context nothing is written, so "c" stays absent.
        StorageWriter.putValue(null, "app_data", "c", "no context");

        SharedPreferences prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        assertEquals("text", prefs.getString("s", null));
        assertEquals(7, prefs.getInt("i", 0));
        assertEquals(true, prefs.getBoolean("b", false));
        // A delta of 0 is fine because 1.5 is exact in float.
        assertEquals(1.5f, prefs.getFloat("f", 0), 0);
        assertEquals(9L, prefs.getLong("l", 0));
        assertEquals("2.25", prefs.getString("d", null));
        assertFalse(prefs.contains("n"));
        assertFalse(prefs.contains("c"));
    }
}
