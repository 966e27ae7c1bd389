package com.briravik.mp3.video.converter.ringtones;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.briravik.mp3.video.converter.R;

/**
 * Hosts FragmentAudioList. The app theme has no action bar, so the layout's Toolbar carries the
 * fragment's options menu (sort items and the search filter).
 */
public class RingtonesOptionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtones_options);
        Toolbar toolbar = findViewById(R.id.ringtonesToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.create_ringtone);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ringtonesContent, new FragmentAudioList(), "FragmentAudioList").commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
