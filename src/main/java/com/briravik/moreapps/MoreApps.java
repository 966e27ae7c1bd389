/*
 * Keeps one shared, shuffled catalogue of promoted apps and shows it as an expanded dialog list;
 * tapping an entry opens that app's store page. getInstance must run before
 * openDialogWithMoreApps, because it creates the single instance and stores the Context that the
 * dialog, adapter and intents use, and each later call replaces that Context. The adapter receives
 * the singleton's own list object rather than a copy. Entries added through addNewApp, and the
 * reshuffled order, therefore show up the next time a dialog is built.
 */
package com.briravik.moreapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;

public class MoreApps {
    /**
     * Only the header close button's handler calls this, right after it dismisses the dialog.
     */
    public interface DialogClose{
        void onDialogClose();
    }

    private static MoreApps _instance;
    /**
     * Overwritten on every getInstance call, so the latest caller's Context is the one used by
     * later dialogs and intents.
     */
    private static Context mContext;
    /**
     * Filled once in the constructor and reordered at random whenever it is shuffled.
     */
    private final ArrayList<MoreAppsData> apps = new ArrayList<>();

    private MoreApps() {
        apps.add(new MoreAppsData("Love Messages",
                "Collection of romantic love quotes",
                "com.cliqs.love.romance.sms",
                R.drawable.lovesms));

        apps.add(new MoreAppsData("Make Money",
                "Make money online and get gifts",
                "com.cryptocoins.earn.satoshi",
                R.drawable.money));

        apps.add(new MoreAppsData("Video Converter",
                "Cut or convert videos to mp3",
                "com.briravik.mp3.video.converter",
                R.drawable.video));

        apps.add(new MoreAppsData("MP3 Cutter",
                "Create ringtones and cut mp3 files",
                "com.briravik.mp3.video.converter.ringtones",
                R.drawable.mp3));

        apps.add(new MoreAppsData("SMS Collection",
                "Collection of sms, quotes & messages",
                "com.tmappz.smslibrary",
                R.drawable.sms));

        apps.add(new MoreAppsData("Romantic Images",
                "Romantic image quotes, wallpapers and pictures",
                "com.briravik.love.picture.quotes",
                R.drawable.loveimages));

        apps.add(new MoreAppsData("Maths Puzzle",
                "Simple maths workout",
                "com.briravik.funwith.maths",
                R.drawable.maths));

        apps.add(new MoreAppsData("Love Calculator",
                "Test your Love and Crush",
                "com.briravik.love.calculator",
                R.drawable.lovecalc));

        apps.add(new MoreAppsData("Status Messages ",
                    "Latest Status Messages for social status",
                    "com.creative.sms.message.collection",
                    R.drawable.creativesms));

        // Shuffling here fixes the order for the life of the singleton until addNewApp reshuffles
        // it.
        Collections.shuffle(apps);
    }

    public static MoreApps getInstance(Context mContext) {
        // Lazy creation, so the built-in entries are created and shuffled only on the first call.
        if(_instance == null)
            _instance = new MoreApps();

        MoreApps.mContext = mContext;

        return _instance;
    }

    /**
     * Appends and then reshuffles the whole list, so the new entry lands at a random position and
     * earlier entries may move; duplicates are not checked.
     */
    public void addNewApp(final MoreAppsData data) {
        this.apps.add(data);
        Collections.shuffle(apps);
    }

    public void openDialogWithMoreApps(final String appName, final DialogClose callback) {
        DialogPlus dialog = DialogPlus.newDialog(mContext).setAdapter(new MoreAppsAdapter(mContext, apps))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // The item is the list element at the tapped position, as returned by the
                        // adapter's getItem.
                        MoreAppsData data = (MoreAppsData) item;
                    String extraData = "&utm_source="
                            + appName
                            + "&utm_medium=cpc&utm_term=moreapps&utm_content=linkclick";

                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                                    ("market://details?id=" + data.getItemPackage() + extraData));
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e1) {
                            // No Play Store app, fall back to the web page
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse
                                    ("https://play.google.com/store/apps/details?id=" + data.getItemPackage() + extraData));
                            mContext.startActivity(intent2);
                        }

                    }
                }).setExpanded(true).setHeader(R.layout.close_view).create();
        // The header is inflated from close_view by create(), so its close button can only be
        // looked up after the builder finishes.
        View moreAppsClose = dialog.getHeaderView().findViewById(R.id.close);
        moreAppsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then notifies, so the callback runs with the dialog already
                // gone; callback must not be null.
                dialog.dismiss();
                callback.onDialogClose();
            }
        });
        dialog.show();
    }

    /**
     * Binds each MoreAppsData to a more_apps row, reading from the list reference it was given, so
     * rows follow that list's current order.
     */
    public class MoreAppsAdapter extends BaseAdapter {
        private ArrayList<MoreAppsData> items;
        private Context context;

        public MoreAppsAdapter(Context context, ArrayList<MoreAppsData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they do not stay with an app across reshuffles.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered and inflates only otherwise; title,
            // description and icon are overwritten every time, so a reused row never keeps another
            // app's data.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.more_apps, parent, false);
            }

            MoreAppsData item = (MoreAppsData) getItem(position);
            TextView itemName = view.findViewById(R.id.title);
            TextView itemDescription = view.findViewById(R.id.desc);
            ImageView itemImage = view.findViewById(R.id.icon);
            itemName.setText(item.getItemName());
            itemDescription.setText(item.getItemDescription());
            itemImage.setImageResource(item.getItemImage());
            return view;
        }
    }
}
