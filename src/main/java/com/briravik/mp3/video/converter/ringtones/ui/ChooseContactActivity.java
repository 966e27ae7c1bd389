/*
 * Lets the user give an audio file to one contact as a ringtone. The audio Uri arrives as the
 * intent's data. A CursorLoader fills the list with contacts sorted by display name. A tap writes
 * that Uri into the tapped contact's custom ringtone column, then the activity finishes. The
 * loader callbacks swap each loaded cursor into the adapter and take it out again on reset.
 */
package com.briravik.mp3.video.converter.ringtones.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.briravik.mp3.video.converter.R;

/**
 * Started for a result with an audio's content Uri as data. Lists the contacts; the one tapped gets
 * that Uri as its custom ringtone, and the activity finishes with RESULT_OK. Back leaves it with
 * RESULT_CANCELED.
 */
public class ChooseContactActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Only the id and the name are queried. SimpleCursorAdapter needs the _id column to pass row
     * ids to the click listener.
     */
    private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME};

    private SimpleCursorAdapter mAdapter;
    private Uri mRingtoneUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_contact);
        Toolbar toolbar = findViewById(R.id.contactToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.choose_contact);
        // Read once here and kept for every later tap, which writes it as a string.
        mRingtoneUri = getIntent().getData();
        // The adapter starts with no cursor, so the list is empty until onLoadFinished supplies
        // one.
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0);
        ListView list = findViewById(R.id.contactList);
        list.setAdapter(mAdapter);
        // The id given here is the row's _ID value, which assignRingtone appends to the contacts
        // Uri.
        list.setOnItemClickListener((parent, view, position, id) -> assignRingtone(id));
        // Loader id 0 is the only loader. After a configuration change, initLoader reuses an
        // existing loader rather than querying again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private void assignRingtone(long contactId) {
        ContentValues values = new ContentValues();
        values.put(Contacts.CUSTOM_RINGTONE, mRingtoneUri.toString());
        // Targets only the row for that contact id. The activity finishes with RESULT_OK whatever
        // row count the update returns.
        getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), values, null, null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // There is no selection, so every contact the provider returns is listed, ordered by
        // display name.
        return new CursorLoader(this, Contacts.CONTENT_URI, CONTACT_COLUMNS, null, null, Contacts.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor stops the adapter from reading one the loader is about to release.
        mAdapter.swapCursor(null);
    }
}
