/*
 * Static helpers over the private SharedPreferences file map_setting. Each put method removes an
 * existing key and then writes the new value in the same editor, and commit saves it before
 * returning. getString defaults to null and getBoolean defaults to true when the key is absent.
 */
package net.tordavan.map.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class PrefsUtils {
  public static int getInt(Context context, String key, int defValue) {
    return context.getSharedPreferences("map_setting", Context.MODE_PRIVATE).getInt(key, defValue);
  }

  public static String getString(Context context, String key) {
    return context.getSharedPreferences("map_setting", Context.MODE_PRIVATE).getString(key, null);
  }

  public static void putString(Context context, String key, String value) {
    SharedPreferences prefs = context.getSharedPreferences("map_setting", Context.MODE_PRIVATE);
    Editor editor = prefs.edit();
    // Within one editor, the later put replaces the pending removal, so the key ends up holding
    // the new value.
    if (prefs.contains(key)) {
      editor.remove(key);
    }
    editor.putString(key, value);
    editor.commit();
  }

  public static void putBoolean(Context context, String key, boolean value) {
    SharedPreferences prefs = context.getSharedPreferences("map_setting", Context.MODE_PRIVATE);
    Editor editor = prefs.edit();
    if (prefs.contains(key)) {
      editor.remove(key);
    }
    editor.putBoolean(key, value);
    editor.commit();
  }

  public static void putInt(Context context, String key, int value) {
    SharedPreferences prefs = context.getSharedPreferences("map_setting", Context.MODE_PRIVATE);
    Editor editor = prefs.edit();
    if (prefs.contains(key)) {
      editor.remove(key);
    }

    editor.putInt(key, value);
    editor.commit();
  }

  public static boolean getBoolean(Context context, String key) {
    // A missing key reads as true, not false.
    return context.getSharedPreferences("map_setting", Context.MODE_PRIVATE).getBoolean(key, true);
  }

  /**
   * Does nothing when the key is absent. Otherwise it removes the key and commits before
   * returning.
   */
  public static void remove(Context context, String key) {
    SharedPreferences prefs = context.getSharedPreferences("map_setting", Context.MODE_PRIVATE);
    if (prefs.contains(key)) {
      Editor editor = prefs.edit();
      editor.remove(key);
      editor.commit();
      return;
    }
  }
}
