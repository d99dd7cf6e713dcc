/*
 * Empty Activity subclass with no overridden lifecycle methods or own layout.
 */
package net.tordavan.map;

import android.app.Activity;

public class TestActivity extends Activity {
}
