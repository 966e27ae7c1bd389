/*
 * Shows a list of six options in a RecyclerView and routes each tap. Three options open a system
 * video chooser, one starts the ringtone activity, and two swap in a file-list fragment. mContext,
 * set in onAttach, is the host activity and is cast to IAdmobInterstitial and AppCompatActivity.
 * onCreateView must run before onActivityCreated, because the latter attaches the layout manager
 * and adapter to mRecyclerView. Picked videos come back through onActivityResult. It resolves the
 * Uri to a path with PathUtils and, on success, replaces R.id.content with a conversion fragment
 * on the back stack, so Back returns to this list.
 */
package com.briravik.mp3.video.converter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravik.mp3.video.converter.PathUtils;
import com.briravik.mp3.video.converter.R;
import com.briravik.mp3.video.converter.callback.IAdmobInterstitial;
import com.briravik.mp3.video.converter.ringtones.RingtonesOptionsActivity;


/**
 * Fragment which shows different options
 */
public class OptionsSplashFragment extends Fragment implements View.OnClickListener, OptionsAdapter.OnItemClickListener {

    /**
     * These request codes tag each chooser launch so onActivityResult can tell which option
     * started it, so the three values must stay distinct.
     */
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 123;
    private static final int REQUEST_TAKE_GALLERY_VIDEO_ADVANCE = 124;
    private static final int REQUEST_TAKE_GALLERY_VIDEO_CUT = 125;

    private RecyclerView mRecyclerView;
    private OptionsAdapter mAdapter;
    /**
     * Holds the host activity from onAttach, and the later casts to AppCompatActivity rely on
     * that.
     */
    private Context mContext;

    private IAdmobInterstitial mAdmobListener;

    public OptionsSplashFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_options_splash_card, container, false);
        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        // Fixed size lets RecyclerView skip a full relayout when item contents change but the item
        // count does not.
        mRecyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host activity must implement IAdmobInterstitial, or this cast throws
        // ClassCastException as soon as the fragment attaches.
        mAdmobListener = ((IAdmobInterstitial) mContext);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getSupportActionBar is dereferenced directly, so the host must have an action bar. Home
        // and up are switched off because this list is the top-level screen.
        ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Tells the host that this fragment's view is ready each time its activity is created.
        mAdmobListener.onFragmentView();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        // The order of these entries matches the positions onItemClick switches on: 0 to 2 pick a
        // video, 3 is ringtones, 4 is completed files and 5 is progress. Reordering them means
        // changing the switch too.
        OptionsData[] myDataset = new OptionsData[]{
                new OptionsData(R.drawable.ic_video_edit, getString(R.string.video_2_mp3_simple), getString(R.string.video_2_mp3_simple_desc)),
                new OptionsData(R.drawable.ic_video_edit, getString(R.string.video_2_mp3_advance), getString(R.string.video_2_mp3_advance_desc)),
                new OptionsData(R.drawable.ic_video_trim, getString(R.string.cut_video), getString(R.string.video_2_mp3_cut)),
                new OptionsData(R.drawable.ic_audio_edit, getString(R.string.create_ringtone),"Cut favorite part of audio"),
                new OptionsData(R.drawable.ic_video_file,"Completed Files","Files converted from videos"),
                new OptionsData(R.drawable.ic_progress,"Progress","Video conversion jobs")};

        // Passing this as the listener routes taps back to onItemClick.
        mAdapter = new OptionsAdapter(myDataset, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser returns a result other than RESULT_OK and nothing happens. On
        // RESULT_OK, data is used without a null check.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                Uri selectedVideoUri = data.getData();
                // A null path means the Uri could not be mapped to a file, so the user gets a
                // toast instead. Only the Uri, not the path, is handed on in the bundle.
                String filePath = PathUtils.getPath(mContext, selectedVideoUri);
                if (filePath == null) {
                    Toast.makeText(mContext, R.string.select_folder, Toast.LENGTH_LONG).show();
                } else {
                    FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Video2Mp3BasicFragment fragment = new Video2Mp3BasicFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("file", selectedVideoUri);
                    // Type 0 marks the simple option. The advance branch opens the same
                    // Video2Mp3BasicFragment with type 1, so this value is the only difference
                    // between them.
                    bundle.putInt("type", 0);
                    fragment.setArguments(bundle);
                    // The tag lets the fragment be found later, and addToBackStack(null) makes
                    // Back pop back to the options list.
                    fragmentTransaction.replace(R.id.content, fragment, "Video2Mp3BasicFragment").addToBackStack(null).commit();
                }
            } else if (requestCode == REQUEST_TAKE_GALLERY_VIDEO_ADVANCE) {
                Uri selectedVideoUri = data.getData();
                final String filePath = PathUtils.getPath(mContext, selectedVideoUri);
                if (filePath == null) {
                    Toast.makeText(mContext, getString(R.string.select_folder), Toast.LENGTH_LONG).show();
                } else {
                    FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Video2Mp3BasicFragment fragment = new Video2Mp3BasicFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("file", selectedVideoUri);
                    bundle.putInt("type", 1);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content, fragment, "Video2Mp3BasicFragment").addToBackStack(null).commit();
                }
            } else if (requestCode == REQUEST_TAKE_GALLERY_VIDEO_CUT) {
                // The cut request opens Video2Mp3AdvanceFragment instead, also with type 1.
                Uri selectedVideoUri = data.getData();
                final String filePath = PathUtils.getPath(mContext, selectedVideoUri);
                if (filePath == null) {
                    Toast.makeText(mContext, getString(R.string.select_folder), Toast.LENGTH_LONG).show();
                } else {
                    FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Video2Mp3AdvanceFragment fragment = new Video2Mp3AdvanceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("file", selectedVideoUri);
                    bundle.putInt("type", 1);

                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content, fragment, "Video2Mp3AdvanceFragment").addToBackStack(null).commit();
                }
            }
        }
    }

    @Override
    public void onItemClick(int position, OptionsData item) {
        Intent intent = new Intent();
        // A position outside 0 to 5 matches no case, so nothing happens.
        switch (position) {
            case 0:
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)),
                        REQUEST_TAKE_GALLERY_VIDEO);
                break;
            case 1:
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)),
                        REQUEST_TAKE_GALLERY_VIDEO_ADVANCE);
                break;
            case 2:
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), REQUEST_TAKE_GALLERY_VIDEO_CUT);
                break;
            case 3:
                // Ringtones live in a separate activity started without expecting a result.
                startActivity(new Intent(mContext,RingtonesOptionsActivity.class));
                break;
            case 4:
                // Position 4, the "Completed Files" row, passes 1 to
                // FragmentListVideos.newInstance. Position 5, the "Progress" row, passes 0. Both
                // use the same tag and go on the back stack.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, FragmentListVideos.newInstance(1), "FragmentListVideos").addToBackStack(null).commit();
                break;
            case 5:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, FragmentListVideos.newInstance(0), "FragmentListVideos").addToBackStack(null).commit();
                break;

        }

    }

}
