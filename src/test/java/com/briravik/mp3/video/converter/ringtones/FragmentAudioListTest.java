/*
 * Drives the ringtone list screen through the app's real activity, served by two providers that
 * each keep one in-memory SQLite table under Robolectric. setUp writes five audio files of known
 * sizes to external storage and adds one media row for each, under the internal or the external
 * volume. open() starts the screen, which first shows the ringtone category. The helpers read each
 * row as the adapter binds it and act the way a user does: a tap, the row's options icon, or a
 * long-press, then a choice from the resulting AlertDialog list. The tests then check the
 * formatted rows, the sort and search menu, playback, sharing, deleting, default sounds, contact
 * ringtones and the unmounted-storage alert.
 */
package com.briravik.mp3.video.converter.ringtones;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.briravik.mp3.video.converter.R;
import com.briravik.mp3.video.converter.TestSupport;
import com.briravik.mp3.video.converter.ringtones.ui.ChooseContactActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Static state is reset in setUp because Robolectric runs every test in the same JVM, so statics
 * would otherwise carry over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentAudioListTest {

    /** A device's provider: one SQLite table; "dir" is the Uri path a row lives under, a numeric last segment its _id. */
    public static class Table extends ContentProvider {
        /**
         * A comma-separated column list, placed after _id and dir in the CREATE TABLE statement.
         */
        private final String columns;
        SQLiteDatabase db;

        Table(String columns) {
            this.columns = columns;
        }

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, dir TEXT, " + columns + ")");
            return true;
        }

        private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
            String dir = uri.getPath().substring(1);
            String where = "dir = ?";
            if (uri.getLastPathSegment().matches("\\d+")) {
                dir = dir.substring(0, dir.lastIndexOf('/'));
                where += " AND _id = " + Long.parseLong(uri.getLastPathSegment());
            }
            args.add(dir);
            // A null selectionArgs adds nothing after dir.
            args.addAll(selectionArgs == null ? List.of() : List.of(selectionArgs));
            return selection == null ? where : where + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> args = new ArrayList<>();
            Cursor c = db.query("t", projection, where(uri, selection, selectionArgs, args), args.toArray(new String[0]), null, null, sortOrder);
            // Lets an observer of the cursor hear the notifyChange that delete sends for the same
            // Uri, which is how a list built from a query can refresh after a row goes.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            int n = db.delete("t", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
            // Only delete announces a change; update and insert change rows without notifying.
            getContext().getContentResolver().notifyChange(uri, null);
            return n;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            return db.update("t", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The Uri path minus its leading slash becomes dir, and the new _id is appended to the
            // returned Uri. Ids come from the one table shared by both volumes, so setUp's five
            // rows get ids 1 to 5 in insert order, whatever their volume.
            values.put("dir", uri.getPath().substring(1));
            return ContentUris.withAppendedId(uri, db.insert("t", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    public static class Media extends Table {
        public Media() {
            // These are the columns that add() fills.
            super("_data, title, title_key, artist, album, _size, duration, is_ringtone, is_alarm, is_notification, is_music");
        }
    }

    /** Enforces READ_CONTACTS and WRITE_CONTACTS as a device's contacts provider does. */
    public static class Contacts extends Table {
        public Contacts() {
            super("display_name, custom_ringtone");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Throws a SecurityException unless the app holds READ_CONTACTS, so the picker can
            // list contacts only after the test grants it. Insert is not overridden, so the test
            // can seed contacts without either permission.
            getContext().enforceCallingOrSelfPermission("android.permission.READ_CONTACTS", null);
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Likewise, storing a custom ringtone fails without WRITE_CONTACTS.
            getContext().enforceCallingOrSelfPermission("android.permission.WRITE_CONTACTS", null);
            return super.update(uri, values, selection, selectionArgs);
        }
    }

    private Application app;
    private Media media;
    private ActivityController<RingtonesOptionsActivity> controller;
    /**
     * The screen's ListView; it is set by open().
     */
    private ListView list;

    /**
     * Resolves a name relative to the external storage directory, where the screen looks for the
     * files.
     */
    private static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** flags: is_ringtone, is_alarm, is_notification, is_music. */
    private void add(String volume, String title, String artist, String name, int size, int duration, String flags) throws Exception {
        // Parent folders are created first so that Files.write does not fail on a missing
        // directory. The file is filled with size zero bytes so that it exists on disk to be
        // played, shared or deleted. Each flag is a '0' or '1' character, and charAt(i) - '0'
        // turns it into 0 or 1; for example "1001" marks a row as both a ringtone and music.
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), new byte[size]);
        ContentValues v = new ContentValues();
        v.put("_data", file(name).getPath());
        v.put("title", title);
        v.put("title_key", title.toLowerCase());
        v.put("artist", artist);
        v.put("album", "<unknown>");
        v.put("_size", size);
        v.put("duration", duration);
        String[] flag = {"is_ringtone", "is_alarm", "is_notification", "is_music"};
        for (int i = 0; i < 4; i++) {
            v.put(flag[i], flags.charAt(i) - '0');
        }
        media.insert(Uri.parse("content://media/" + volume + "/audio/media"), v);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.setUpDevice(app);
        // mPosition is static, so it is set back to -1 before each test.
        TestSupport.resetStatic(FragmentAudioList.class, "mPosition", -1);
        media = Robolectric.buildContentProvider(Media.class).create("media").get();
        // The rows get ids 1 to 5 in this order: Classic Bell (internal) 1, Wake Up 2, Ping 3, My
        // Cut 4, Lecture 5. The tests later use these ids in their Uris.
        add("internal", "Classic Bell", "<unknown>", "Ringtones/bell.mp3", 1536, 65000, "1000");
        add("external", "Wake Up", "Someone", "Alarms/wake.m4a", 2048, 5000, "0100");
        add("external", "Ping", "Someone", "Notifications/ping.ogg", 512, 1000, "0010");
        // My Cut's artist is the app's own artist_name string; the delete test shows it gets a
        // different confirmation than a row without that artist.
        add("external", "My Cut", app.getString(R.string.artist_name), "VideoConverter/cut.mp3", 4096, 30000, "1001");
        add("external", "Lecture", "Teacher", "Music/lecture.wma", 8192, 3723000, "0001");
    }

    @After
    public void tearDown() {
        // Every test calls open(), so the controller is always set by the time this runs.
        controller.pause().stop().destroy();
    }

    /** Starts the screen as OptionsSplashFragment does; its menu first sorts the list to ringtones. */
    private void open() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(RingtonesOptionsActivity.class, new Intent(app, RingtonesOptionsActivity.class)).setup();
        list = controller.get().findViewById(R.id.recylerView);
        // Waits until the two ringtone rows, Classic Bell and My Cut, appear. The result is not
        // asserted, so the unmounted-storage test, whose list never has to fill, passes through
        // after the wait.
        TestSupport.waitFor(() -> list.getAdapter() == null || list.getCount() == 2, 5000);
    }

    /**
     * The sort and search items live on the screen's Toolbar, not in the activity's options menu.
     */
    private Menu menu() {
        return ((Toolbar) controller.get().findViewById(R.id.ringtonesToolbar)).getMenu();
    }

    /** Each row as the adapter binds it: title|size|length. */
    private List<String> rows() {
        // getView with a null convertView inflates a fresh row each time, so the text is what the
        // adapter binds now, not what an attached child last showed.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.row_title)).getText() + "|" + ((TextView) row.findViewById(R.id.audioSize)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.audioLength)).getText());
        }
        return rows;
    }

    /**
     * Matching title + "|" avoids picking a longer title that starts the same way. A missing title
     * fails the test rather than returning -1.
     */
    private int row(String title) {
        List<String> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(title + "|")) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /** As a touch does: the ListView asks the adapter for the item id, then clicks. */
    private void tap(String title) {
        int i = row(title);
        // Passes the adapter's item id, as a real touch does; idling the main looper then lets
        // posted work, such as showing a dialog, run before the test checks.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's options icon opens the context menu; then the item with that label is chosen. */
    private void rowMenu(String title, int label) {
        // The icon is clicked on a freshly inflated row, so the click depends only on what the
        // adapter bound to it.
        list.getAdapter().getView(row(title), null, list).findViewById(R.id.imageOptions).performClick();
        choose(label);
    }

    /** A long-press on the row opens the context menu; then the item with that label is chosen. */
    private void longPress(String title, int label) {
        // showContextMenuForChild needs an attached child view, so the adapter position is turned
        // into a child index by subtracting the first visible position.
        list.showContextMenuForChild(list.getChildAt(row(title) - list.getFirstVisiblePosition()));
        choose(label);
    }

    /**
     * The first idle lets the menu dialog appear; the last lets the chosen action run. Each item
     * whose text equals the label's string is clicked. If none matches, nothing happens here, and
     * only the caller's later asserts fail.
     */
    private void choose(int label) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (menu.getListView().getItemAtPosition(i).toString().equals(app.getString(label))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsSizeAndLengthAndSortOrSearchNarrowsIt() {
        ContentValues album = new ContentValues();
        album.put("album", "Loops");
        // Only My Cut, id 4 on the external volume, gets a real album, so its row shows text where
        // the others show "<unknown>".
        media.update(Uri.parse("content://media/external/audio/media/4"), album, null, null);
        open();
        // Only the two ringtone rows are listed. 1536 bytes shows as "1.5 kB" and 4096 as "4 kB";
        // 65000 ms shows as 01:05 and 30000 ms as 00:30.
        assertEquals(List.of("Classic Bell|1.5 kB|01:05", "My Cut|4 kB|00:30"), rows());
        // My Cut's row reused for Classic Bell, whose artist and album are unknown: they show empty
        View cut = list.getAdapter().getView(1, null, list);
        assertEquals("Loops", ((TextView) cut.findViewById(R.id.row_album)).getText().toString());
        // Passing My Cut's row as convertView checks that binding Classic Bell clears the album
        // left over from My Cut.
        View bell = list.getAdapter().getView(0, cut, list);
        assertEquals("", ((TextView) bell.findViewById(R.id.row_artist)).getText().toString());
        assertEquals("", ((TextView) bell.findViewById(R.id.row_album)).getText().toString());
        assertTrue(menu().findItem(R.id.action_sort_ringtone).isChecked());
        // Wake Up is the only row with is_alarm set: 2048 bytes shows as "2 kB" and 5000 ms as
        // "00:05".
        menu().performIdentifierAction(R.id.action_sort_alarm, 0);
        assertTrue(TestSupport.waitFor(() -> rows().equals(List.of("Wake Up|2 kB|00:05")), 5000));
        assertTrue(menu().findItem(R.id.action_sort_alarm).isChecked());
        // the menu prepared again keeps the chosen category
        controller.get().invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.waitFor(() -> rows().equals(List.of("Wake Up|2 kB|00:05")), 5000));
        assertTrue(menu().findItem(R.id.action_sort_alarm).isChecked());
        MenuItem search = menu().findItem(R.id.action_search_filter);
        // With the alarm category still chosen, searching "pin" lists Ping, which is a
        // notification sound, so the search is expected to reach past the chosen category.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("pin", false);
        assertTrue(TestSupport.waitFor(() -> rows().equals(List.of("Ping|512 B|00:01")), 5000));
    }

    @Test
    public void tapPlaysInDialogButUnsupportedFileIsRefused() {
        // Gives the shadow player a 65000 ms length for bell.mp3's path; without it the player
        // could not prepare that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file("Ringtones/bell.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Records the player the dialog creates, so its state can be checked afterwards.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        open();
        tap("Classic Bell");
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("MusicPlayerDialog");
        assertEquals("Classic Bell", ((TextView) dialog.requireDialog().findViewById(R.id.playerTitle)).getText().toString());
        // The tap alone starts playback; one click on play/pause then pauses it.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        dialog.requireDialog().findViewById(R.id.playerPlayPause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player[0]).getState());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // END is the state after release, so dismissing the dialog has to free the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

        menu().performIdentifierAction(R.id.action_sort_all, 0);
        // All five rows appear only under the "all" category; Lecture is in no other category.
        TestSupport.waitFor(() -> list.getCount() == 5, 5000);
        tap("Lecture");
        // Lecture is the only .wma file, and tapping it gives a toast instead of the player.
        assertEquals("File not supported", ShadowToast.getTextOfLatestToast());
    }

    /** Shares from both volumes; a long-press afterwards acts on its own row, not the shared one. */
    @Test
    public void shareSendsTheFileProviderUri() {
        ContentValues system = new ContentValues();
        system.put("_data", "/system/media/audio/ringtones/Bell.ogg");
        // Moves Classic Bell's file to a system path outside external storage, to check the second
        // kind of shared Uri.
        media.update(Uri.parse("content://media/internal/audio/media/1"), system, null, null);
        open();
        rowMenu("My Cut", R.string.context_menu_share);
        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A file under external storage is shared under the provider's external_files root, with
        // its path taken relative to that storage.
        assertEquals(Uri.parse("content://com.briravik.mp3.video.converter.provider/external_files/VideoConverter/cut.mp3"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        rowMenu("Classic Bell", R.string.context_menu_share);
        // A path outside external storage keeps its full absolute path under the root entry.
        assertEquals(Uri.parse("content://com.briravik.mp3.video.converter.provider/root/system/media/audio/ringtones/Bell.ogg"),
                shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

        // The long-press comes after two shares and must still open the menu for My Cut itself.
        longPress("My Cut", R.string.context_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file("VideoConverter/cut.mp3").exists());
        assertTrue(TestSupport.waitFor(() -> rows().equals(List.of("Classic Bell|1.5 kB|01:05")), 5000));
    }

    @Test
    public void deleteAsksThenRemovesFileAndMediaRow() {
        ContentValues noArtist = new ContentValues();
        noArtist.putNull("artist");
        // Classic Bell's artist becomes null; choosing its delete message must cope with a missing
        // artist.
        media.update(Uri.parse("content://media/internal/audio/media/1"), noArtist, null, null);
        open();
        rowMenu("My Cut", R.string.context_menu_delete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // My Cut's artist matches the app's artist_name, and that row gets the
        // confirm_delete_ringdroid text.
        assertEquals(app.getString(R.string.confirm_delete_ringdroid), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertTrue(file("VideoConverter/cut.mp3").exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file("VideoConverter/cut.mp3").exists());
        // Checks the media row itself, not just the list, after the delete.
        try (Cursor c = media.query(Uri.parse("content://media/external/audio/media/4"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertTrue(TestSupport.waitFor(() -> rows().equals(List.of("Classic Bell|1.5 kB|01:05")), 5000));
        rowMenu("Classic Bell", R.string.context_menu_delete);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Classic Bell, whose artist is not the app's, gets the other confirmation text.
        assertEquals(app.getString(R.string.confirm_delete_non_ringdroid), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void setAsDefaultSetsRingtoneOrNotificationUnlessSettingsAreLocked() {
        open();
        rowMenu("Classic Bell", R.string.context_menu_default_ringtone);
        // The default is stored as the row's own content Uri, under its volume and _id.
        assertEquals(Uri.parse("content://media/internal/audio/media/1"), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        menu().performIdentifierAction(R.id.action_sort_notification, 0);
        TestSupport.waitFor(() -> rows().equals(List.of("Ping|512 B|00:01")), 5000);
        rowMenu("Ping", R.string.context_menu_default_notification);
        assertEquals(Uri.parse("content://media/external/audio/media/3"), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

        // "Modify system settings" turned off: the settings screen opens instead.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        rowMenu("Ping", R.string.context_menu_default_notification);
        // When the app may not write settings, the screen starts this settings action instead of
        // setting the sound.
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void setAsContactStoresTheRingtoneOnThePickedContact() {
        // Registered under the real contacts authority so that the screen and the picker both
        // reach it. Bob is inserted first and gets id 1; Alice gets id 2.
        Contacts contacts = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
        for (String name : new String[]{"Bob", "Alice"}) {
            ContentValues v = new ContentValues();
            v.put("display_name", name);
            contacts.insert(ContactsContract.Contacts.CONTENT_URI, v);
        }
        open();
        // Contacts not yet allowed: the explanation, then the request; the user allows what it asks for.
        rowMenu("My Cut", R.string.context_menu_contact);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Grants exactly the permissions the activity last asked for, as a user pressing Allow
        // would.
        shadowOf(app).grantPermissions(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        rowMenu("My Cut", R.string.context_menu_contact);
        Intent choose = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), choose.getComponent().getClassName());
        ActivityController<ChooseContactActivity> picker = Robolectric.buildActivity(ChooseContactActivity.class, choose).setup();
        ListView names = picker.get().findViewById(R.id.contactList);
        // Not asserted; getView(1) below fails plainly if the names never load.
        TestSupport.waitFor(() -> names.getCount() == 2, 5000);
        // Alice comes first although Bob was inserted first, so the picker is expected to sort by
        // name.
        View bob = names.getAdapter().getView(1, null, names);
        assertEquals("Bob", ((TextView) bob.findViewById(android.R.id.text1)).getText().toString());
        names.performItemClick(bob, 1, names.getItemIdAtPosition(1));
        // Choosing a contact returns RESULT_OK and closes the picker.
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertTrue(picker.get().isFinishing());
        // Ordered by name, position 1 is Bob, who gets My Cut's Uri, and position 0 is Alice, who
        // keeps a null custom_ringtone.
        try (Cursor c = contacts.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name")) {
            c.moveToPosition(1);
            assertEquals("content://media/external/audio/media/4", c.getString(c.getColumnIndex("custom_ringtone")));
            c.moveToPosition(0);
            assertNull(c.getString(c.getColumnIndex("custom_ringtone")));
        }
        picker.pause().stop().destroy();
    }

    @Test
    public void unmountedStorageShowsNoSdcardAlert() {
        // Set before open() so the screen finds storage missing as it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        open();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_sdcard), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
