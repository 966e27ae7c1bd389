/*
 * Robolectric tests of MainActivity's home screen on a tall phone configuration. setUp prepares
 * the device, clears the repository and database singletons, and waits until six option cards are
 * attached. The tests check the toolbar, the card titles and the bottom navigation. They then
 * check that navigation items and the last two cards swap the content area between the options
 * fragment and a list fragment of type 0 or 1.
 */
package com.briravik.mp3.video.converter;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briravik.mp3.video.converter.datastore.Repository;
import com.briravik.mp3.video.converter.datastore.VideoDatabase;
import com.briravik.mp3.video.converter.ui.FragmentListVideos;
import com.briravik.mp3.video.converter.ui.OptionsSplashFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a phone tall enough to show all six option cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView options;

    @Before
    public void setUp() {
        TestSupport.setUpDevice(RuntimeEnvironment.getApplication());
        // Static instances survive between tests in the same sandbox; clearing both makes the
        // activity create them anew.
        TestSupport.resetStatic(Repository.class, "sInstance", null);
        TestSupport.resetStatic(VideoDatabase.class, "sInstance", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        options = activity.findViewById(R.id.my_recycler_view);
        // The cards may not be attached right after setup, so the count is polled until all six
        // are present.
        assertTrue(TestSupport.waitFor(() -> options.getChildCount() == 6, 5000));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startShowsToolbarOptionsAndNavigation() {
        // The test sets the title itself and reads it back from the toolbar view, so the toolbar
        // must be the support action bar.
        activity.getSupportActionBar().setTitle("Converter");
        assertEquals("Converter", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        String[] titles = {activity.getString(R.string.video_2_mp3_simple), activity.getString(R.string.video_2_mp3_advance),
                activity.getString(R.string.cut_video), activity.getString(R.string.create_ringtone), "Completed Files", "Progress"};
        // Cards are checked by child index, which matches adapter position only while all six fit
        // on screen, as the configured height allows.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) options.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        assertEquals(3, menu.size());
        assertEquals("Home", menu.getItem(0).getTitle().toString());
        assertEquals("Progress", menu.getItem(1).getTitle().toString());
        assertEquals("Converted", menu.getItem(2).getTitle().toString());
        // the ads stand-in never loads an ad, so the banner container is taken out
        assertEquals(View.GONE, activity.findViewById(R.id.adLayout).getVisibility());
    }

    @Test
    public void navigationAndListOptionsSwapTheContent() {
        // The dashboard item shows the type 0 list, and the converted item shows the type 1 list.
        click(activity.findViewById(R.id.navigation_dashboard));
        assertList(0);
        click(activity.findViewById(R.id.navigation_converted));
        assertList(1);
        click(activity.findViewById(R.id.navigation_home));
        assertTrue(content() instanceof OptionsSplashFragment);

        // Going home builds a new options list, so it is looked up again through options() rather
        // than the field from setUp.
        assertTrue(TestSupport.waitFor(() -> options().getChildCount() == 6, 5000));
        // Card 4, Completed Files, opens the type 1 list; card 5, Progress, opens the type 0 list.
        click(options().getChildAt(4));
        assertList(1);
        // Back returns to the options, and the recreated list must be attached again before its
        // card is tapped.
        activity.onBackPressed();
        assertTrue(TestSupport.waitFor(() -> options() != null && options().getChildCount() == 6, 5000));
        click(options().getChildAt(5));
        assertList(0);
    }

    private RecyclerView options() {
        return activity.findViewById(R.id.my_recycler_view);
    }

    private static void click(View view) {
        view.performClick();
        // Idling commits the fragment transaction the click started, before the content is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void assertList(int type) {
        assertTrue(content() instanceof FragmentListVideos);
        // Reads the same "type" argument key that FragmentListVideos.newInstance stores.
        assertEquals(type, content().getArguments().getInt("type"));
    }
}
