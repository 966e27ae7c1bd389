package com.briravik.mp3.video.converter;

import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does, with Robolectric as its host, and prints what the home
 * screen shows. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        RecyclerView options = activity.findViewById(R.id.my_recycler_view);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView title = options.getChildAt(i).findViewById(R.id.title);
            System.out.println("Option " + i + ": " + (title == null ? "" : title.getText()));
        }
        Menu navigation = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < navigation.size(); i++) {
            System.out.println("Navigation: " + navigation.getItem(i).getTitle());
        }
    }
}
