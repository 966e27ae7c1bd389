/*
 * Lists the audio files in the device media store's internal and external tables in one ListView,
 * and lets the user play, edit, share, delete, set as default or assign each one to a contact.
 * onActivityCreated checks the storage state and builds the adapter, then starts both loaders,
 * after read permission on API 23 and up. onCreateLoader turns a "type" category or a "filter"
 * search text into a SQL selection, and onLoadFinished waits for both cursors before swapping in a
 * MergeCursor with internal rows first. Every row action moves the adapter's cursor to a list
 * position and reads that row. The static mPosition and mListView carry a row chosen through its
 * options icon over to the context menu.
 */
package com.briravik.mp3.video.converter.ringtones;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.briravik.mp3.video.converter.R;
import com.briravik.mp3.video.converter.ringtones.player.MusicPlayerDialog;
import com.briravik.mp3.video.converter.ringtones.sound.SoundFile;
import com.briravik.mp3.video.converter.ringtones.ui.ChooseContactActivity;
import com.briravik.mp3.video.converter.ringtones.utils.Utilities;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class FragmentAudioList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Item ids for the context menu; onContextItemSelected switches on them, so each must stay
     * distinct.
     */
    private static final int CMD_DELETE = 5;
    private static final int CMD_EDIT = 4;
    private static final int CMD_RINGTONE = 9;
    private static final int CMD_SET_AS_CONTACT = 7;
    private static final int CMD_SET_AS_DEFAULT = 6;
    private static final int CMD_SHARE = 8;
    /**
     * Loader ids, which also tell onLoadFinished which cursor slot a result fills.
     */
    private static final int EXTERNAL_CURSOR_ID = 1;
    private static final int INTERNAL_CURSOR_ID = 0;
    /**
     * Request codes for activity results; onActivityResult acts only on REQUEST_CODE_EDIT.
     */
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;
    private static final int REQUEST_CODE_EDIT = 1;
    /**
     * Row position picked with a row's options icon, or -1 when the context menu came from a long
     * press. It is static so the static openContextMenu can set it, and onContextItemSelected
     * resets it to -1 after every item.
     */
    private static int mPosition = -1;
    /**
     * Set in onCreateView and cleared in onDestroyView, so openContextMenu works only while the
     * view exists.
     */
    private static ListView mListView = null;
    /**
     * Indexed by the number of 1024 steps in readableFileSize; an int size reaches at most index
     * 3.
     */
    static final String[] units = {"B", "kB", "MB", "GB", "TB"};
    /**
     * Shared by readableTimeFormat; it uses a 12-hour clock and the default locale and time zone.
     */
    static DateFormat formatter = new SimpleDateFormat("hh:mm:ss:SSS", Locale.getDefault());

    /**
     * The last item is the store's base content URI in double quotes, and the code reads its value
     * back as that URI text. Appending "/" and _id to it gives each row's content URI, whichever
     * store the row came from.
     */
    private static final String[] INTERNAL_COLUMNS = {"_id", "_data", "title", "artist", "_size", "duration", "album", "is_ringtone", "is_alarm", "is_notification", "is_music", "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""};
    /**
     * Ends in a different URI column than INTERNAL_COLUMNS, which is why getUriIndex looks up both
     * names.
     */
    private static final String[] EXTERNAL_COLUMNS = {"_id", "_data", "title", "artist", "album", "_size", "duration", "is_ringtone", "is_alarm", "is_notification", "is_music", "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""};
    private MySimpleCursorAdapter mAdapter;
    private Context mContext;
    private Cursor mExternalCursor;
    private SearchView mFilter;
    private Cursor mInternalCursor;
    private boolean mShowAll;
    private boolean mWasGetContentIntent;
    private MenuItem myRingsMenu;
    private int mSortId = R.id.action_sort_ringtone;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_audio_list, container, false);
        mListView = root.findViewById(R.id.recylerView);
        return root;
    }

    public void onDestroyView() {
        super.onDestroyView();
        mListView = null;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When false, onCreateLoader limits the list to supported file extensions. It becomes true
        // the first time a loader gets a "type" argument and is only reset here.
        this.mShowAll = false;
        // A read-only, shared or missing volume shows an alert and builds no adapter, so the list
        // stays empty.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showFinalAlert(getResources().getText(R.string.sdcard_readonly));
        } else if (status.equals(Environment.MEDIA_SHARED)) {
            showFinalAlert(getResources().getText(R.string.sdcard_shared));
        } else if (!status.equals(Environment.MEDIA_MOUNTED)) {
            showFinalAlert(getResources().getText(R.string.no_sdcard));
        } else {
            // Starts with no cursor; onLoadFinished supplies the merged one once both loaders have
            // returned.
            this.mAdapter = new MySimpleCursorAdapter(this.mContext, R.layout.media_row, null, new String[]{"artist", "album", "title", "_size", "duration", "_id"}, new int[]{R.id.row_artist, R.id.row_album, R.id.row_title, R.id.audioSize, R.id.audioLength, R.id.row_icon}, 0);
            mListView.setAdapter(this.mAdapter);
            mListView.setDividerHeight(1);
            mListView.setItemsCanFocus(true);
            registerForContextMenu(mListView);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // openMusicPlayer reads whatever row the adapter's cursor is on, so it must be
                    // moved to the tapped row first.
                    FragmentAudioList.this.mAdapter.getCursor().moveToPosition(position);
                    FragmentAudioList.this.openMusicPlayer();
                }
            });
            // Both slots start empty so that onLoadFinished waits for the first result of each
            // loader.
            this.mInternalCursor = null;
            this.mExternalCursor = null;
            // On API 23 and up, checkReadPermission decides when the loaders start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkReadPermission();
            } else if (getArguments() == null || !getArguments().containsKey("type") || getArguments().getInt("type") != 1) {
                getActivity().getSupportLoaderManager().initLoader(INTERNAL_CURSOR_ID, null, this);
                getActivity().getSupportLoaderManager().initLoader(EXTERNAL_CURSOR_ID, null, this);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("type", R.id.action_sort_saved);
                getActivity().getSupportLoaderManager().initLoader(INTERNAL_CURSOR_ID, bundle, this);
                getActivity().getSupportLoaderManager().initLoader(EXTERNAL_CURSOR_ID, bundle, this);
            }
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm and keeps one decimal with grouping. 1536 gives
     * log 1.06, so 1 step, and 1536 / 1024 = "1.5 kB"; 500 gives 0 steps, so "500 B". Zero or a
     * negative size gives "0" with no unit.
     */
    public static String readableFileSize(int size) {
        if (size <= 0) {
            return "0";
        }
        double d = size;
        int digitGroups = (int) (Math.log10(d) / Math.log10(1024.0d));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        double pow = Math.pow(1024.0d, digitGroups);
        return decimalFormat.format(d / pow) + " " + units[digitGroups];
    }

    /**
     * Treats the int as milliseconds since the epoch and formats it as a time of day in the device
     * time zone, so the result depends on that zone.
     */
    public static String readableTimeFormat(int size) {
        return formatter.format(new Date(size));
    }

    /**
     * Whole seconds are cut toward zero, and hours appear only when there is at least one.
     * 3,725,000 ms gives "1:02:05", 65,000 gives "01:05", 5,000 gives "00:05" and -65,000 gives
     * "-01:05". -500 becomes 0 seconds and shows "00:00" with no sign.
     */
    public static String formatDuration(int durationMillis) {
        long totalDurationInSeconds = durationMillis / 1000;
        long absDurationInSeconds = Math.abs(totalDurationInSeconds);
        long durationHours = absDurationInSeconds / 3600;
        String time;
        if (durationHours > 0) {
            time = String.format(Locale.getDefault(), "%d:%02d:%02d", durationHours, (absDurationInSeconds % 3600) / 60, absDurationInSeconds % 60);
        } else {
            long durationMinutes = (absDurationInSeconds % 3600) / 60;
            if (durationMinutes > 0) {
                time = String.format(Locale.getDefault(), "%02d:%02d", durationMinutes, absDurationInSeconds % 60);
            } else {
                time = String.format(Locale.getDefault(), "00:%02d", absDurationInSeconds % 60);
            }
        }
        if (totalDurationInSeconds >= 0) {
            return time;
        }
        return "-" + time;
    }

    /**
     * Requires the adapter's cursor to be on the chosen row; the click listener in
     * onActivityCreated moves it there.
     */
    private void openMusicPlayer() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Cursor c = this.mAdapter.getCursor();
        int nameIndex = c.getColumnIndexOrThrow("_data");
        // With no title column, the file's basename from _data is used instead.
        int titleIndex = -1;
        try {
            titleIndex = c.getColumnIndexOrThrow("title");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        String fileName = c.getString(nameIndex);
        String title = titleIndex != -1 ? c.getString(titleIndex) : Utilities.getBasename(fileName);
        // The ringtone icon is the default and wins when is_ringtone is set. Otherwise the first
        // set flag, in the order alarm, notification, music, picks the icon.
        int imageToShowHere = R.drawable.ic_ringtone;
        if (c.getInt(c.getColumnIndexOrThrow("is_ringtone")) == 0) {
            if (c.getInt(c.getColumnIndexOrThrow("is_alarm")) != 0) {
                imageToShowHere = R.drawable.ic_alarm;
            } else if (c.getInt(c.getColumnIndexOrThrow("is_notification")) != 0) {
                imageToShowHere = R.drawable.ic_notification;
            } else if (c.getInt(c.getColumnIndexOrThrow("is_music")) != 0) {
                imageToShowHere = R.drawable.ic_music;
            }
        }
        // The content URI is the row's base URI column plus "/" and _id.
        String audioUri = c.getString(getUriIndex(c)) + "/" + c.getString(c.getColumnIndexOrThrow("_id"));
        Log.e("AudioList", "no extension:" + title);
        // Files whose name SoundFile does not support only get a toast; the player dialog opens
        // only for the rest.
        if (!SoundFile.isFilenameSupported(fileName)) {
            Toast.makeText(this.mContext, "File not supported", Toast.LENGTH_LONG).show();
        } else {
            MusicPlayerDialog.newInstance(title, fileName, audioUri, imageToShowHere, this.mAdapter.getCursor().getPosition()).show(fm, "MusicPlayerDialog");
        }
    }

    /**
     * The tag is the row position stored in bindView. Keeping it in mPosition lets the context
     * menu handlers use that row instead of the menu info.
     */
    private static void openContextMenu(View v, Cursor cur) {
        mPosition = (Integer) v.getTag();
        mListView.showContextMenu();
    }

    /**
     * Sets the first colour whose flag is set, checking ringtone, alarm, notification and music in
     * that order; with no flag set the background is left as it is.
     */
    private void setSoundTypeImageFromCursor(ImageView item, Cursor c) {
        if (c.getInt(c.getColumnIndexOrThrow("is_ringtone")) != 0) {
            item.setBackgroundColor(getResources().getColor(R.color.type_bkgnd_ringtone));
        } else if (c.getInt(c.getColumnIndexOrThrow("is_alarm")) != 0) {
            item.setBackgroundColor(getResources().getColor(R.color.type_bkgnd_alarm));
        } else if (c.getInt(c.getColumnIndexOrThrow("is_notification")) != 0) {
            item.setBackgroundColor(getResources().getColor(R.color.type_bkgnd_notification));
        } else if (c.getInt(c.getColumnIndexOrThrow("is_music")) != 0) {
            item.setBackgroundColor(getResources().getColor(R.color.type_bkgnd_music));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkContactPermission(final Uri contactUri) {
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            builder.setTitle("Permission").setMessage("Contacts permission is required to show contacts.");
            builder.setPositiveButton("OK", (dialog, which) -> requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 125));
            builder.setCancelable(false);
            builder.show();
            return;
        }
        try {
            // The picker gets the ringtone's content URI as its data.
            startActivityForResult(new Intent(this.mContext, ChooseContactActivity.class).setData(contactUri), REQUEST_CODE_CHOOSE_CONTACT);
        } catch (Exception e) {
            Log.e("MP3 Cutter", "Couldn't open Choose Contact window");
        }
    }

    /**
     * "all" falls to the default branch of onCreateLoader, so with mShowAll true its selection
     * "(_DATA LIKE ?)" with "%" matches every row.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        switch (i) {
            case R.id.action_sort_alarm:
            case R.id.action_sort_all:
            case R.id.action_sort_notification:
            case R.id.action_sort_ringtone:
            case R.id.action_sort_saved:
                sortList(i);
                item.setChecked(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Needs onCreateOptionsMenu to have run first; until then myRingsMenu is null.
     */
    public void showMyRingtones() {
        sortList(R.id.action_sort_saved);
        this.myRingsMenu.setChecked(true);
    }

    private void sortList(int id) {
        // Without mounted storage there is no adapter for the loaders to fill (see onActivityCreated).
        if (this.mAdapter == null) {
            return;
        }
        // Kept so onPrepareOptionsMenu can reapply the same category. The args hold only the type,
        // so any search text is dropped on reload.
        this.mSortId = id;
        Bundle args = new Bundle();
        args.putInt("type", id);
        getActivity().getSupportLoaderManager().restartLoader(INTERNAL_CURSOR_ID, args, this);
        getActivity().getSupportLoaderManager().restartLoader(EXTERNAL_CURSOR_ID, args, this);
    }

    /**
     * On grant, onRequestPermissionsResult starts the loaders with the same argument rule as
     * below.
     */
    private void checkReadPermission() {
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            builder.setTitle("Permission").setMessage("Read storage permission is required to display music files.");
            builder.setPositiveButton("OK", (dialog, which) -> requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123));
            builder.setCancelable(false);
            builder.show();
        } else if (getArguments() == null || !getArguments().containsKey("type") || getArguments().getInt("type") != 1) {
            getActivity().getSupportLoaderManager().initLoader(INTERNAL_CURSOR_ID, null, this);
            getActivity().getSupportLoaderManager().initLoader(EXTERNAL_CURSOR_ID, null, this);
        } else {
            Bundle args = new Bundle();
            args.putInt("type", R.id.action_sort_saved);
            getActivity().getSupportLoaderManager().initLoader(INTERNAL_CURSOR_ID, args, this);
            getActivity().getSupportLoaderManager().initLoader(EXTERNAL_CURSOR_ID, args, this);
        }
    }

    /**
     * Code 123 comes from checkReadPermission, and a grant starts the loaders the same way
     * onActivityCreated does. Code 122 comes from checkSettingPermission below API 23.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (getArguments() == null || !getArguments().containsKey("type") || getArguments().getInt("type") != 1) {
                getActivity().getSupportLoaderManager().initLoader(INTERNAL_CURSOR_ID, null, this);
                getActivity().getSupportLoaderManager().initLoader(EXTERNAL_CURSOR_ID, null, this);
            } else {
                Bundle args = new Bundle();
                args.putInt("type", R.id.action_sort_saved);
                getActivity().getSupportLoaderManager().initLoader(INTERNAL_CURSOR_ID, args, this);
                getActivity().getSupportLoaderManager().initLoader(EXTERNAL_CURSOR_ID, args, this);
            }
        } else if (requestCode == 122) {
            Toast.makeText(this.mContext, "Permission granted", Toast.LENGTH_LONG).show();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so it holds only this fragment's items.
        menu.clear();
        inflater.inflate(R.menu.select_audio_options, menu);
        MenuItem item = menu.findItem(R.id.action_search_filter);
        // Saved for showMyRingtones, which checks this item from outside the menu callbacks.
        this.myRingsMenu = menu.findItem(R.id.action_sort_saved);
        SearchManager mgr = (SearchManager) this.mContext.getSystemService(Context.SEARCH_SERVICE);
        if (item != null) {
            // If the menu has no search item, an earlier mFilter stays in use.
            this.mFilter = (SearchView) item.getActionView();
        }
        if (this.mFilter != null) {
            // Uses the host activity's searchable configuration.
            this.mFilter.setSearchableInfo(mgr.getSearchableInfo(getActivity().getComponentName()));
            // Each text change and each submit reloads both stores with the current query as the
            // filter.
            this.mFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextSubmit(String query) {
                    FragmentAudioList.this.refreshListView();
                    return false;
                }

                public boolean onQueryTextChange(String newText) {
                    FragmentAudioList.this.refreshListView();
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != REQUEST_CODE_EDIT) {
            return;
        }
    }

    /**
     * Runs every time the menu is prepared. Each run reloads both stores filtered to the chosen
     * category (ringtones until the user picks another) and checks that menu item.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        sortList(this.mSortId);
        // mSortId only ever holds one of the sort item ids, so the item exists in the inflated
        // menu.
        menu.findItem(this.mSortId).setChecked(true);
    }

    /**
     * When mPosition is -1, the header and options come from the long-pressed row.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The handlers below move the cursor again by position, so this only positions it for the
        // header and the flag checks.
        Cursor c = this.mAdapter.getCursor();
        if (mPosition != -1) {
            c.moveToPosition(mPosition);
        } else {
            c.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        }
        menu.setHeaderTitle(c.getString(c.getColumnIndexOrThrow("title")));
        // Only ringtone and notification rows get the set-as-default item.
        menu.add(0, CMD_EDIT, 0, R.string.context_menu_edit);
        menu.add(0, CMD_SHARE, 0, R.string.context_menu_share);
        menu.add(0, CMD_DELETE, 0, R.string.context_menu_delete);
        if (c.getInt(c.getColumnIndexOrThrow("is_ringtone")) != 0) {
            menu.add(0, CMD_SET_AS_DEFAULT, 0, R.string.context_menu_default_ringtone);
            menu.add(0, CMD_SET_AS_CONTACT, 0, R.string.context_menu_contact);
        } else if (c.getInt(c.getColumnIndexOrThrow("is_notification")) != 0) {
            menu.add(0, CMD_SET_AS_DEFAULT, 0, R.string.context_menu_default_notification);
        }
    }

    /**
     * A position chosen through the options icon takes priority over the long-pressed one. The
     * stored position is cleared after every item.
     */
    public boolean onContextItemSelected(MenuItem aItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        int position = mPosition;
        if (position == -1) {
            position = info.position;
        }
        switch (aItem.getItemId()) {
            case CMD_EDIT:
                startRingdroidEditor(position);
                mPosition = -1;
                return true;
            case CMD_DELETE:
                // On API 23 and up, delete first goes through the write storage check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkStoragePermission(position);
                } else {
                    confirmDelete(position);
                }
                mPosition = -1;
                return true;
            case CMD_SET_AS_DEFAULT:
                setAsDefaultRingtoneOrNotification(position);
                mPosition = -1;
                return true;
            case CMD_SET_AS_CONTACT:
                mPosition = -1;
                return chooseContactForRingtone(position);
            case CMD_SHARE:
                mPosition = -1;
                shareRingtone(position);
                return true;
            default:
                mPosition = -1;
                return super.onContextItemSelected(aItem);
        }
    }

    /**
     * Shares the file at _data through a FileProvider URI with a fixed audio/x-mpeg type.
     * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
     * paths.
     */
    private void shareRingtone(int position) {
        Cursor c = this.mAdapter.getCursor();
        c.moveToPosition(position);
        String ringtoneUri = c.getString(c.getColumnIndexOrThrow("_data"));
        File newFile = new File(ringtoneUri);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.briravik.mp3.video.converter.provider", newFile));
        share.setType("audio/x-mpeg");
        startActivity(share);
    }

    private void setAsDefaultRingtoneOrNotification(int position) {
        checkSettingPermission(position);
    }

    /**
     * On API 23 and up, writing system settings is checked with Settings.System.canWrite, and when
     * it is not allowed the system settings screen is opened instead. Any row that is not a
     * ringtone is set as the notification sound.
     */
    public void checkSettingPermission(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this.mContext) : ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            Cursor c = this.mAdapter.getCursor();
            c.moveToPosition(position);
            // Built like the URI in openMusicPlayer: base URI column, "/", then _id.
            String uri = c.getString(getUriIndex(c)) + "/" + c.getString(c.getColumnIndexOrThrow("_id"));
            if (c.getInt(c.getColumnIndexOrThrow("is_ringtone")) != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(this.mContext, RingtoneManager.TYPE_RINGTONE, Uri.parse(uri));
                Toast.makeText(this.mContext, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(this.mContext, RingtoneManager.TYPE_NOTIFICATION, Uri.parse(uri));
                Toast.makeText(this.mContext, R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + this.mContext.getPackageName()));
            // Started from the activity, so its result goes to the activity rather than this
            // fragment.
            getActivity().startActivityForResult(intent, 122);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_SETTINGS}, 122);
        }
    }

    /**
     * The unquoted name is tried first and then the quoted one, internal URI before external. A
     * merged row exposes only one of them, so the first match is that row's store. Returns -1 if
     * neither name is found.
     */
    private int getUriIndex(Cursor c) {
        for (String columnName : Arrays.asList(new String[]{MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()})) {
            int columnIndex = c.getColumnIndex(columnName);
            if (columnIndex >= 0) {
                return columnIndex;
            }
            int columnIndex2 = c.getColumnIndex("\"" + columnName + "\"");
            if (columnIndex2 >= 0) {
                return columnIndex2;
            }
        }
        return -1;
    }

    /**
     * Reads the cursor's current row without moving it, and returns null when no URI column is
     * found.
     */
    private Uri getUri() {
        Cursor c = this.mAdapter.getCursor();
        int col = getUriIndex(c);
        if (col == -1) {
            return null;
        }
        return Uri.parse(c.getString(col) + "/" + c.getString(c.getColumnIndexOrThrow("_id")));
    }

    /**
     * Returns true in every case, including when the permission dialog shows instead of the
     * picker.
     */
    private boolean chooseContactForRingtone(int position) {
        Cursor c = this.mAdapter.getCursor();
        c.moveToPosition(position);
        checkContactPermission(Uri.parse(c.getString(getUriIndex(c)) + "/" + c.getString(c.getColumnIndexOrThrow("_id"))));
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkStoragePermission(final int position) {
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            builder.setTitle("Permission").setMessage("Write storage permission is required to delete ringtone.");
            builder.setPositiveButton("OK", (dialog, which) -> requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 120));
            builder.setCancelable(false);
            builder.show();
            return;
        }
        confirmDelete(position);
    }

    /**
     * The message differs for files whose artist equals the app's own artist_name string. The
     * title follows the first set flag, in the order ringtone, alarm, notification, music, else a
     * general audio title. onDelete runs only on the OK button.
     */
    private void confirmDelete(final int position) {
        Cursor c = this.mAdapter.getCursor();
        c.moveToPosition(position);
        CharSequence art = c.getString(c.getColumnIndexOrThrow("artist"));
        CharSequence message = getResources().getText(R.string.artist_name).equals(art) ? getResources().getText(R.string.confirm_delete_ringdroid) : getResources().getText(R.string.confirm_delete_non_ringdroid);
        CharSequence title = c.getInt(c.getColumnIndexOrThrow("is_ringtone")) != 0 ? getResources().getText(R.string.delete_ringtone) : c.getInt(c.getColumnIndexOrThrow("is_alarm")) != 0 ? getResources().getText(R.string.delete_alarm) : c.getInt(c.getColumnIndexOrThrow("is_notification")) != 0 ? getResources().getText(R.string.delete_notification) : c.getInt(c.getColumnIndexOrThrow("is_music")) != 0 ? getResources().getText(R.string.delete_music) : getResources().getText(R.string.delete_audio);
        new AlertDialog.Builder(this.mContext).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.delete_ok_button, (dialog, whichButton) -> onDelete(position))
                .setNegativeButton(R.string.delete_cancel_button, (dialog, whichButton) -> {
                }).setCancelable(true).show();
    }

    /**
     * The media store entry is removed by its content URI once the file is deleted. A row with no
     * URI column, or a file that cannot be deleted, stops here with an alert.
     */
    private void onDelete(int position) {
        Cursor c = this.mAdapter.getCursor();
        c.moveToPosition(position);
        String filepath = c.getString(c.getColumnIndexOrThrow("_data"));
        int col = getUriIndex(c);
        if (col == -1) {
            showFinalAlert(getResources().getText(R.string.delete_failed));
            return;
        }
        File f = new File(filepath);
        // The file is deleted before the store entry, so a failed file delete leaves the store row
        // in place.
        if (!f.delete()) {
            showFinalAlert(getResources().getText(R.string.delete_failed));
            return;
        }
        Uri todelete = Uri.parse(c.getString(col) + "/" + c.getString(c.getColumnIndexOrThrow("_id")));
        // The CursorLoaders watch these URIs for changes, so the list reloads once the row is
        // gone.
        this.mContext.getContentResolver().delete(todelete, null, null);
    }

    /**
     * Shows a failure title with the given message; it cannot be dismissed with back, only with
     * OK.
     */
    private void showFinalAlert(CharSequence message) {
        new AlertDialog.Builder(this.mContext).setTitle(getResources().getText(R.string.alert_title_failure)).setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, (dialog, whichButton) -> {
                }).setCancelable(false).show();
    }

    public void onEditMedia() {
    }

    private void onRecord() {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("record"));
            intent.putExtra("was_get_content_intent", this.mWasGetContentIntent);
            intent.setClassName("com.briravik.mp3.ringtone.maker", "com.briravik.mp3.ringtone.maker.maker.editor.MediaEditActivity");
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        } catch (Exception e) {
            Log.e("MP3 Cutter", "Couldn't start editor");
        }
    }

    /**
     * Opens the editor only for supported file names, passing the file path as the data URI. If
     * the editor activity cannot be started, the exception is caught and only logged.
     */
    public void startRingdroidEditor(int position) {
        Cursor c = this.mAdapter.getCursor();
        c.moveToPosition(position);
        String uri = c.getString(c.getColumnIndexOrThrow("_data"));
        if (SoundFile.isFilenameSupported(uri)) {
            try {
                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(uri));
                intent.putExtra("was_get_content_intent", this.mWasGetContentIntent);
                intent.setClassName("com.briravik.mp3.ringtone.maker", "com.briravik.mp3.ringtone.maker.editor.MediaEditActivity");
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            } catch (Exception e) {
                Log.e("MP3 Cutter", "Couldn't start editor");
            }
        } else {
            Toast.makeText(this.mContext, "File not supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears both slots so the merged list waits for both filtered results. The args hold only the
     * filter, so the category is dropped: with mShowAll true the text filter runs over all audio,
     * otherwise only over supported extensions.
     */
    private void refreshListView() {
        this.mInternalCursor = null;
        this.mExternalCursor = null;
        Bundle args = new Bundle();
        args.putString("filter", this.mFilter.getQuery().toString());
        getActivity().getSupportLoaderManager().restartLoader(INTERNAL_CURSOR_ID, args, this);
        getActivity().getSupportLoaderManager().restartLoader(EXTERNAL_CURSOR_ID, args, this);
    }

    /**
     * Each branch's placeholder count must match the args added below. The saved category has two
     * placeholders, so the "artist" check adds "%" and the app's artist name; every other typed
     * branch has one and gets "%". Without a type and with mShowAll false, the selection is
     * rebuilt from the supported extensions. For mp3 and wav that gives "(((_DATA LIKE ?) OR
     * (_DATA LIKE ?))) AND (_DATA NOT LIKE ?)" with args "%.mp3", "%.wav" and the scratch pattern.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection;
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (args == null || !args.containsKey("type")) {
            selection = "(_DATA LIKE ?)";
        } else {
            int type = args.getInt("type");
            this.mShowAll = true;
            switch (type) {
                case R.id.action_sort_alarm:
                    selection = "(_DATA LIKE ? AND is_alarm != 0 )";
                    break;
                case R.id.action_sort_notification:
                    selection = "(_DATA LIKE ? AND is_notification != 0 )";
                    break;
                case R.id.action_sort_ringtone:
                    selection = "(_DATA LIKE ? AND is_ringtone != 0 )";
                    break;
                case R.id.action_sort_saved:
                    selection = "(_DATA LIKE ? AND artist LIKE ?  )";
                    break;
                default:
                    selection = "(_DATA LIKE ?)";
                    break;
            }
        }
        Uri baseUri;
        String[] projection;
        if (id == INTERNAL_CURSOR_ID) {
            baseUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            projection = INTERNAL_COLUMNS;
        } else if (id == EXTERNAL_CURSOR_ID) {
            baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = EXTERNAL_COLUMNS;
        } else {
            // Unknown loader ids get no loader.
            return null;
        }
        if (this.mShowAll) {
            // Checked before the filter clause is added, since that clause also names ARTIST.
            if (selection.contains("artist")) {
                selectionArgs.add("%");
                selectionArgs.add(getString(R.string.artist_name));
            } else {
                selectionArgs.add("%");
            }
        } else {
            String[] ext = SoundFile.getSupportedExtensions();
            StringBuilder where2 = new StringBuilder();
            where2.append("(");
            for (String str : ext) {
                selectionArgs.add("%." + str);
                if (where2.length() > 1) {
                    where2.append(" OR ");
                }
                where2.append("(_DATA LIKE ?)");
            }
            where2.append(")");
            selection = "(" + where2.toString() + ") AND (_DATA NOT LIKE ?)";
            selectionArgs.add("%espeak-data/scratch%");
        }
        if (args != null && args.containsKey("filter")) {
            String filter = args.getString("filter");
            if (filter != null && filter.length() > 0) {
                String filter2 = "%" + filter + "%";
                // Wraps the selection and adds three copies of "%text%", one each for title,
                // artist and album.
                selection = "(" + selection + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
                selectionArgs.add(filter2);
                selectionArgs.add(filter2);
                selectionArgs.add(filter2);
            }
        }
        // Each store is sorted by title_key on its own, so the merged list shows all internal rows
        // before the external ones.
        return new CursorLoader(this.mContext, baseUri, projection, selection, selectionArgs.toArray(new String[selectionArgs.size()]), "title_key");
    }

    /**
     * Each result replaces its slot, and a new MergeCursor is built whenever both slots hold a
     * cursor. After sortList, whose slots still hold the earlier cursors, that means one rebuild
     * per finished loader.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (id == INTERNAL_CURSOR_ID) {
            this.mInternalCursor = data;
        } else if (id != EXTERNAL_CURSOR_ID) {
            return;
        } else {
            this.mExternalCursor = data;
        }
        if (this.mInternalCursor != null && this.mExternalCursor != null) {
            this.mAdapter.swapCursor(new MergeCursor(new Cursor[]{this.mInternalCursor, this.mExternalCursor}));
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        this.mAdapter.swapCursor(null);
    }

    /**
     * Keeps its own reference to the current cursor so that setSoundIconFromCursor can read the
     * row being bound. The view fields are overwritten on every bind and are only valid during it.
     */
    public static class MySimpleCursorAdapter extends SimpleCursorAdapter {
        private Context appContext;
        private TextView audioLength;
        private TextView audioSize;
        private ImageView imageOptions;
        private ImageView mRowIcon;
        private TextView row_album;
        private TextView row_artist;
        private TextView row_title;
        private int layout;
        private Context mContext;
        private final LayoutInflater inflater;
        private Cursor cr;

        public MySimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.layout = layout;
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
            this.cr = c;
        }

        /**
         * Keeps cr the same as the adapter's cursor; every new merged cursor passes through here.
         */
        public Cursor swapCursor(Cursor newCursor) {
            this.cr = newCursor;
            return super.swapCursor(newCursor);
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return this.inflater.inflate(this.layout, parent, false);
        }

        /**
         * The adapter moves its cursor to this row before calling bindView, so cr points at the
         * same row as the cursor argument.
         */
        public void bindView(View view, Context context, final Cursor cursor) {
            this.mRowIcon = view.findViewById(R.id.row_icon);
            this.imageOptions = view.findViewById(R.id.imageOptions);
            this.row_album = view.findViewById(R.id.row_album);
            this.row_title = view.findViewById(R.id.row_title);
            this.row_artist = view.findViewById(R.id.row_artist);
            this.audioSize = view.findViewById(R.id.audioSize);
            this.audioLength = view.findViewById(R.id.audioLength);
            // Stores the row's position for openContextMenu when the options icon is tapped.
            this.imageOptions.setTag(cursor.getPosition());
            this.imageOptions.setOnClickListener(v -> FragmentAudioList.openContextMenu(v, cursor));
            setSoundIconFromCursor();
        }

        /**
         * A null artist or album, or one equal to "<unknown>", shows empty: the view may be a
         * reused row that still holds another file's text.
         */
        private void setSoundIconFromCursor() {
            Cursor cursor = this.cr;
            if (cursor != null) {
                this.row_artist.setText("");
                this.row_album.setText("");
                if (cursor.getString(cursor.getColumnIndexOrThrow("artist")) != null) {
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("artist")).equals("<unknown>")) {
                        this.row_artist.setText(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
                    }
                }
                if (cursor.getString(cursor.getColumnIndexOrThrow("album")) != null) {
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("album")).equals("<unknown>")) {
                        this.row_album.setText(cursor.getString(cursor.getColumnIndexOrThrow("album")));
                    }
                }
                if (cursor.getString(cursor.getColumnIndexOrThrow("title")) != null) {
                    this.row_title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                }
                // The null check uses getString because getInt gives no way to tell a null value
                // apart.
                if (cursor.getString(cursor.getColumnIndexOrThrow("_size")) != null) {
                    this.audioSize.setText(FragmentAudioList.readableFileSize(cursor.getInt(cursor.getColumnIndexOrThrow("_size"))));
                }
                if (cursor.getString(cursor.getColumnIndexOrThrow("duration")) != null) {
                    this.audioLength.setText(FragmentAudioList.formatDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration"))));
                }
                // The same priority as in openMusicPlayer; with no flag set, the icon stays as the
                // view already holds it.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("is_ringtone")) != 0) {
                    this.mRowIcon.setImageResource(R.drawable.ic_ringtone);
                } else {
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("is_alarm")) != 0) {
                        this.mRowIcon.setImageResource(R.drawable.ic_alarm);
                    } else {
                        if (cursor.getInt(cursor.getColumnIndexOrThrow("is_notification")) != 0) {
                            this.mRowIcon.setImageResource(R.drawable.ic_notification);
                        } else {
                            if (cursor.getInt(cursor.getColumnIndexOrThrow("is_music")) != 0) {
                                this.mRowIcon.setImageResource(R.drawable.ic_music);
                            }
                        }
                    }
                }
                // Rows whose file name SoundFile does not support get the unsupported colour on
                // the icon's parent, and all others get white.
                if (!SoundFile.isFilenameSupported(cursor.getString(cursor.getColumnIndexOrThrow("_data")))) {
                    ((View) this.mRowIcon.getParent()).setBackgroundColor(this.mContext.getResources().getColor(R.color.type_bkgnd_unsupported));
                } else {
                    ((View) this.mRowIcon.getParent()).setBackgroundColor(this.mContext.getResources().getColor(android.R.color.white));
                }
            }
        }
    }
}
