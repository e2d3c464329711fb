/*
 * Reads and writes SharedPreferences, with "app_data" as the default file for each short overload.
 * Simple values are stored by their boxed type. Whole objects go through Java serialization and
 * are kept as a Base64 string. Reads run on the caller's thread, but every put and remove is
 * queued to one background thread that commits edits in posting order, so a read right after a
 * write can still see the old value.
 */
package com.cydelor.storyart.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Method;

public class PrefsUtil {
  public PrefsUtil() {
  }

  public static Object getValue(Context context, String key, Object defaultValue) {
    return getValueFromFile(context, "app_data", key, defaultValue);
  }

  public static Object getValueFromFile(Context context, String fileName, String key, Object defaultValue) {
    Object result = null;
    // A null context yields null rather than the default.
    if (context == null) {
      return null;
    } else {
      SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
      // The type of defaultValue picks the getter. A null or unlisted type such as Double returns
      // null, and a key stored under another type makes SharedPreferences throw
      // ClassCastException.
      if (defaultValue instanceof String) {
        result = sp.getString(key, (String) defaultValue);
      } else if (defaultValue instanceof Integer) {
        result = sp.getInt(key, (Integer) defaultValue);
      } else if (defaultValue instanceof Boolean) {
        result = sp.getBoolean(key, (Boolean) defaultValue);
      } else if (defaultValue instanceof Float) {
        result = sp.getFloat(key, (Float) defaultValue);
      } else if (defaultValue instanceof Long) {
        result = sp.getLong(key, (Long) defaultValue);
      }
      return result;
    }
  }

  public static <T> T getObject(Context context, String key, Class<T> cls) {
    return getObjectFromFile(context, "app_data", key, cls);
  }

  public static <T> T getObjectFromFile(Context context, String fileName, String key, Class<T> cls) {
    T t = null;
    // Unlike getValueFromFile, this method needs a non-null context.
    SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    if (prefs.contains(key)) {
      String productBase64 = prefs.getString(key, null);
      // The stored string is the Base64 form written by putObjectToFile.
      byte[] base64 = Base64.decode(productBase64, Base64.DEFAULT);

      ByteArrayInputStream bais = new ByteArrayInputStream(base64);
      ObjectInputStream ois = null;
      try {
        ois = new ObjectInputStream(bais);
        // The cast is unchecked and cls goes unused, so a type mismatch shows up only where the
        // caller uses the result.
        t = (T) ois.readObject();
      } catch (StreamCorruptedException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } finally {
        try {
          bais.close();
          if (ois != null) {
            ois.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return t;
  }

  public static void putValue(Context context, String key, Object value) {
    putValueToFile(context, "app_data", key, value);
  }

  public static void putValueToFile(Context context, String fileName, String key, Object value) {
    // A null value or context makes this a no-op.
    if (value != null && context != null) {
      try {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        if (value instanceof String) {
          editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
          editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
          editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
          editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
          editor.putLong(key, (Long) value);
        } else {
          // Other types are stored as text, so a Double 1.5 becomes "1.5" and must be read back
          // with a String default.
          editor.putString(key, value.toString());
        }

        // The commit runs later on the background thread, and exceptions thrown here are
        // swallowed.
        EditorCompat.getInstance().commitAsync(editor);
      } catch (Exception e) {
      }

    }
  }

  public static void putObject(Context context, String key, Object object) {
    putObjectToFile(context, "app_data", key, object);
  }

  public static void putObjectToFile(Context context, String fileName, String key, Object object) {
    SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = null;

    try {
      oos = new ObjectOutputStream(baos);
      // The object graph must be Serializable; otherwise an IOException is printed and nothing is
      // stored.
      oos.writeObject(object);
      String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
      Editor editor = prefs.edit();
      editor.putString(key, productBase64);
      EditorCompat.getInstance().commitAsync(editor);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        baos.close();
        if (oos != null) {
          oos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

    }

  }

  public static void removeValue(Context context, String key) {
    removeValueFromFile(context, "app_data", key);
  }

  public static void removeValueFromFile(Context context, String fileName, String key) {
    SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    Editor editor = sp.edit();
    editor.remove(key);
    // Queued like the puts, so a remove posted after a put of the same key wins.
    EditorCompat.getInstance().commitAsync(editor);
  }

  /**
   * Runs SharedPreferences commits off the caller's thread.
   */
  private static class EditorCompat {
    /**
     * Volatile for double-checked locking, so only one instance and one HandlerThread are created.
     */
    private static volatile EditorCompat sInstance = null;
    private Handler handler;

    static {
      findApplyMethod();
    }

    private EditorCompat() {
      // Started on first use and never quit, so it lives for the rest of the process.
      HandlerThread thread = new HandlerThread("SharedPref Compat Thread");
      thread.start();
      this.handler = new Handler(thread.getLooper());
    }

    public static EditorCompat getInstance() {
      if (sInstance == null) {
        synchronized (EditorCompat.class) {
          if (sInstance == null) {
            sInstance = new EditorCompat();
          }
        }
      }

      return sInstance;
    }

    private static Method findApplyMethod() {
      try {
        Class editorClass = Editor.class;
        return editorClass.getMethod("apply");
      } catch (NoSuchMethodException e) {
        return null;
      }
    }

    public void commitAsync(final Editor editor) {
      // The single looper thread runs posted tasks one at a time in order, so commits never
      // overlap and later edits to a key override earlier ones.
      this.handler.post(new Runnable() {
        public void run() {
          editor.commit();
        }
      });
    }
  }
}
