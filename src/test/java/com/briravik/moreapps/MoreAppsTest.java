/*
 * Robolectric tests of the MoreApps dialog. Each test clears the singleton, opens the dialog on a
 * bare Activity, and reads the ListView the dialog library inflates. The first test checks the app
 * count, and that a tap starts a market-scheme intent. With intent resolution checked and only a
 * web handler registered, the same tap must instead start the https store address. It also checks
 * that the close button dismisses the dialog and runs the callback. The second test checks that an
 * added app appears the next time the dialog opens.
 */
package com.briravik.moreapps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briravik.mp3.video.converter.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    /**
     * Query suffix that every expected store address ends with, after the package id.
     */
    private static final String UTM = "&utm_source=App&utm_medium=cpc&utm_term=moreapps&utm_content=linkclick";
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // MoreApps keeps its instance in a static field. Without clearing it, an app added in one
        // test would still be listed in the next.
        TestSupport.resetStatic(MoreApps.class, "_instance", null);
        // setup takes the bare Activity through create, start and resume, so a dialog can attach
        // to it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Lists the nine apps; a tap opens the store app, else the web store; close calls back. */
    @Test
    public void dialogOpensStorePagesAndCloses() {
        AtomicBoolean closed = new AtomicBoolean();
        MoreApps.getInstance(activity).openDialogWithMoreApps("App", () -> closed.set(true));
        ListView list = openedList();
        ListAdapter adapter = list.getAdapter();
        // Header rows are subtracted so that only app rows are counted.
        assertEquals(9, adapter.getCount() - list.getHeaderViewsCount());

        // position 0 is the close header
        MoreAppsData first = (MoreAppsData) adapter.getItem(1);
        // The rendered row must show the same name as the data item at that position.
        TextView title = adapter.getView(1, null, list).findViewById(R.id.title);
        assertEquals(first.getItemName(), title.getText().toString());
        String pkg = first.getItemPackage();
        // Positions include the header, so position 1 is the first app.
        list.performItemClick(null, 1, 1);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + pkg + UTM, market.getDataString());

        // no store app: only a browser takes the address
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        // The DEFAULT category is required because implicit startActivity only matches filters
        // that declare it.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        list.performItemClick(null, 1, 1);
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg + UTM,
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.close).performClick();
        // Advances the main looper by two seconds, so any delayed dismissal work runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(closed.get());
        // Once the dialog's views are removed, the list can no longer be found in the activity.
        assertNull(activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list));
    }

    @Test
    public void addNewAppIsListedNextTime() {
        // The app is added before the dialog is opened, so it must be in the list built on
        // opening.
        MoreApps.getInstance(activity).addNewApp(new MoreAppsData("Extra", "More", "com.example.extra",
                R.drawable.mp3));
        MoreApps.getInstance(activity).openDialogWithMoreApps("App", () -> { });
        ListView list = openedList();
        boolean found = false;
        // Starts past the headers, so the MoreAppsData cast is only applied to app rows.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            found |= "com.example.extra".equals(((MoreAppsData) list.getAdapter().getItem(i)).getItemPackage());
        }
        // The nine built-in apps plus the one added make ten rows.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertTrue(found);
    }

    private ListView openedList() {
        // Idling lets the dialog finish showing before its list is looked up in the activity's
        // view tree.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
    }
}
