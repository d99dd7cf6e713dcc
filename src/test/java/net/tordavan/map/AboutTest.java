/*
 * Walks the about screen end to end. The first item of the map screen's settings dialog opens
 * AboutActivity. That screen shows the version text, and its website and email actions start VIEW
 * intents. When no activity can take such an intent, it shows a toast instead, and the close
 * action finishes it.
 */
package net.tordavan.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the about screen from the settings button. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutShowsVersionOpensSiteAndMailAndCloses() throws Exception {
        MainActivity main = AppHarness.startMap();
        main.findViewById(R.id.btn_settings).performClick();
        // Item 0 is the first entry of the dialog the settings button opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Robolectric only records the started intent, so AppHarness.start is needed to actually
        // create the about activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        Activity about = AppHarness.start(next);
        assertEquals("v1.1", ((TextView) about.findViewById(R.id.text_version)).getText().toString());

        about.findViewById(R.id.action_website).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.company.example/", site.getDataString());
        about.findViewById(R.id.action_email).performClick();
        assertEquals("mailto:info@company.example", shadowOf(about).getNextStartedActivity().getDataString());

        // No app takes the intent.
        shadowOf(about.getApplication()).checkActivities(true);
        // With checkActivities(true), intents are resolved against registered activities, so the
        // mail intent finds none and the toast appears.
        about.findViewById(R.id.action_email).performClick();
        assertEquals("未找到合适的应用。", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.action_close).performClick();
        // isFinishing reports that finish() was called on the activity.
        assertTrue(about.isFinishing());
    }
}
