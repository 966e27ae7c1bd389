/*
 * Hosts the converter's main screen, with a toolbar, a bottom bar that swaps fragments into the
 * content container, a banner ad, an interstitial ad, a storage permission request and a rating
 * prompt. onCreate sets these up in order. It starts loading the converter binaries before any
 * fragment is shown, and creates the interstitial object before setUpInterstitial loads it. The
 * activity is registered on the default EventBus only between onStart and onStop, and receives the
 * four conversion event types on a background thread. onFragmentView, from IAdmobInterstitial,
 * displays the interstitial once an ad has loaded.
 */
package com.briravik.mp3.video.converter;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.morsebyte.shailesh.twostagerating.TwoStageRate;
import com.briravik.mp3.video.converter.callback.IAdmobInterstitial;
import com.briravik.mp3.video.converter.callback.ILoadCallback;
import com.briravik.mp3.video.converter.events.VideoConversionEventAdded;
import com.briravik.mp3.video.converter.events.VideoConversionEventException;
import com.briravik.mp3.video.converter.events.VideoConversionEventFinished;
import com.briravik.mp3.video.converter.events.VideoConversionEventStarted;
import com.briravik.mp3.video.converter.ui.FragmentListVideos;
import com.briravik.mp3.video.converter.ui.OptionsSplashFragment;
import com.briravik.mp3.video.converter.video.VideoConverter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks, IAdmobInterstitial {

    private String tag = "VideoConvert";
    private InterstitialAd interstitial;
    private static final int RC_STORAGE = 121;
    private AdView adView;

    /**
     * Each tab replaces whatever fragment is in R.id.content. Dashboard and converted both use
     * FragmentListVideos with argument 0 or 1 under the same tag. Returning true marks the tab
     * selected; an unknown id returns false, so the selection stays as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Log.e(tag, "onNavigationItemSelected:" + item.getItemId());

        switch (item.getItemId()) {
            case R.id.navigation_home:
                transaction.replace(R.id.content, new OptionsSplashFragment(), "OptionsSplashFragment").commit();
                return true;
            case R.id.navigation_dashboard:
                transaction.replace(R.id.content, FragmentListVideos.newInstance(0), "FragmentListVideos").commit();
                return true;
            case R.id.navigation_converted:
                transaction.replace(R.id.content, FragmentListVideos.newInstance(1), "FragmentListVideos").commit();
                return true;
        }
        return false;
    };

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects a subscriber class with no @Subscribe methods, so the handlers below
        // are what make this registration succeed; unregistering in onStop stops delivery to a
        // stopped activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * BACKGROUND mode runs handlers off the main thread, on the poster's thread if that is already
     * a background one, so any UI work added here must be posted to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(VideoConversionEventAdded event) {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(VideoConversionEventException event) {
        event.getParams();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(VideoConversionEventFinished event) {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(VideoConversionEventStarted event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initialized before the banner and interstitial requests issued later in this method.
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        //initialize binaries
        VideoConverter.with(this);
        // A load failure only shows a long toast with the exception message; success is silent.
        VideoConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception error) {
                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        FragmentManager manager = getSupportFragmentManager();
        // Runs on every onCreate, including recreation, and replaces whatever fragment the
        // container holds with the home screen.
        manager.beginTransaction().replace(R.id.content, new OptionsSplashFragment(),
                "OptionsSplashFragment").commit();


        // Asks only when storage is not already granted; onCreate goes on at once while the system
        // dialog is pending.
        requestStoragePermissions();

        setUpAdmobBanner();


        // Created here so that onFragmentView finds a non-null object; the ad unit id is set once
        // here rather than in setUpInterstitial, which runs again after every close.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial));

        setUpInterstitial();

        setUpRateView();
    }

    private void setUpRateView() {
        TwoStageRate twoStageRate = TwoStageRate.with(this);
        // Thresholds are 3 days since install, 3 launches and 5 recorded events. The reset flags
        // below make counting start again after a dismissal or a declined rating or feedback.
        twoStageRate.setInstallDays(3)
                .setLaunchTimes(3)
                .setEventsTimes(5);
        twoStageRate.resetOnDismiss(true);
        twoStageRate.resetOnFeedBackDeclined(true)
                .resetOnRatingDeclined(true);
        twoStageRate.setShowAppIcon(true);
        // The prompt cannot be dismissed by tapping outside it.
        twoStageRate.setRatePromptDismissible(false);

        // Only ratings below 4 open a mail chooser prefilled with the typed feedback; ratings of 4
        // or 5 do nothing here. If no app can take the chooser, the exception is swallowed and the
        // user sees nothing.
        twoStageRate.setFeedbackWithRatingReceivedListener((rating, data) -> {
            if (rating < 4) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Converter Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, data);
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send feedback by mail..."));
                } catch (ActivityNotFoundException ignored) {

                }
            }
        });

        twoStageRate.showIfMeetsConditions();
    }

    private void setUpInterstitial() {
        // A new request is built on every call, including each reload from onAdClosed; the listed
        // test devices receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B9695121ACEF9211E7699BC5DF6458C9")
                .addTestDevice("C6773C9C8D49C38D33BDEEABED60F251")
                .addTestDevice("CEA2C0832EC6523653BA114807783FF2")
                .addTestDevice("6F8F4A9A4C778E343BF71A95370BC27F")
                .addTestDevice("9CBEABFA6627EB7B6DB3DC5F78C387DB")
                .addTestDevice("D65D7B355CA1DB64D27E784E6340115C")
                .build();

        // Set again on each call, replacing the previous listener rather than adding a second one.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }


            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loading the next ad as soon as one closes keeps one ready for the next
                // onFragmentView. onAdFailedToLoad does not reload, so after a failed load
                // isLoaded stays false and nothing is shown.
                setUpInterstitial();
            }
        });
        interstitial.loadAd(adRequest);
    }

    private void setUpAdmobBanner() {
        // Built in code and added to the adLayout container; SMART_BANNER sizes the ad to the
        // screen width.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));
        LinearLayout bannerAd = findViewById(R.id.adLayout);
        bannerAd.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("C6773C9C8D49C38D33BDEEABED60F251")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("D6265F5D74BA82980D694A8A79446C8E")
                .addTestDevice("6F8F4A9A4C778E343BF71A95370BC27F")
                .addTestDevice("9CBEABFA6627EB7B6DB3DC5F78C387DB")
                .addTestDevice("CEA2C0832EC6523653BA114807783FF2")
                .addTestDevice("D65D7B355CA1DB64D27E784E6340115C")
                .build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shown on load and set to GONE on failure, so a failed banner leaves no empty
                // space in the layout.
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                bannerAd.setVisibility(View.GONE);

            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * EasyPermissions calls this method again once every permission for RC_STORAGE is granted;
     * hasPermissions is then true and nothing more happens.
     */
    @AfterPermissionGranted(RC_STORAGE)
    private void requestStoragePermissions() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.storage_rationale),
                    RC_STORAGE, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        Log.d(tag, "onPermissionsDenied:" + requestCode + ":" + list.size());
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what lets EasyPermissions call onPermissionsGranted,
        // onPermissionsDenied and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so no options are added here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentView() {
        // Does nothing while an ad is still loading or after a failed load; the null check covers
        // calls made before onCreate creates the object.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
