/*
 * Shows conversion rows in a RecyclerView. newInstance stores the list type in the arguments.
 * onViewCreated observes the view model's result LiveData, then asks the model for either the
 * active rows or all rows. Each emitted list replaces the adapter's items wholesale. The adapter
 * shows each row's output name and source Uri, and maps its integer state to a label string
 * resource.
 */
package com.briravik.mp3.video.converter.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravik.mp3.video.converter.R;
import com.briravik.mp3.video.converter.datastore.VideoConverterDbParams;
import com.briravik.mp3.video.converter.datastore.VideoLiveModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the conversion rows: type 0 the active ones (states 0 and 1), type 1 all of them, newest
 * first. Each row shows the output file, the source and the state.
 */
public class FragmentListVideos extends Fragment {

    /**
     * Argument key that onViewCreated reads back; MainActivityTest reads the same "type" key.
     */
    private static final String ARG_TYPE = "type";

    /**
     * Created with the fragment, not with its view, so the same adapter is attached again whenever
     * onCreateView runs.
     */
    private final JobsAdapter mAdapter = new JobsAdapter();

    /**
     * The type goes in the arguments Bundle rather than a constructor, so the fragment manager can
     * recreate the fragment with the same type.
     */
    public static FragmentListVideos newInstance(int type) {
        FragmentListVideos fragment = new FragmentListVideos();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root must itself be a RecyclerView; otherwise this cast throws.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_list_videos, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The model is scoped to this fragment, so each list fragment has its own query and its
        // own result LiveData.
        VideoLiveModel model = new ViewModelProvider(this).get(VideoLiveModel.class);
        // Tied to the view's lifecycle, so delivery stops when the view is destroyed and a new
        // view registers its own observer.
        model.getVideoDataResult().observe(getViewLifecycleOwner(), mAdapter::setItems);
        // The query posts its rows to getVideoDataResult() when it is done.
        if (getArguments().getInt(ARG_TYPE) == 0) {
            // Any type other than 0 takes the else branch, so type 1 and any other value both list
            // every row.
            model.getActiveVideoData();
        } else {
            model.getAllVideoData();
        }
    }

    static class JobsAdapter extends RecyclerView.Adapter<JobsAdapter.ViewHolder> {
        /**
         * Empty until the first result arrives, so getItemCount returns 0 before any query
         * finishes.
         */
        private List<VideoConverterDbParams> mItems = new ArrayList<>();

        void setItems(List<VideoConverterDbParams> items) {
            // Keeps the given list reference. notifyDataSetChanged rebinds every visible row,
            // because the change is not broken down item by item.
            mItems = items;
            notifyDataSetChanged();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView output;
            final TextView source;
            final TextView state;

            ViewHolder(View view) {
                super(view);
                output = view.findViewById(R.id.outputFile);
                source = view.findViewById(R.id.sourceFile);
                state = view.findViewById(R.id.jobState);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_job, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            VideoConverterDbParams item = mItems.get(position);
            holder.output.setText(item.mOutputFileName);
            // The source is shown as the raw Uri string stored in the row.
            holder.source.setText(item.mSourceUri);
            holder.state.setText(stateText(item.mState));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /** 0 queued, 1 converting, 2 converted, -1 failed, as CompressWorker writes them. */
        private static int stateText(int state) {
            // Only 0, 1 and 2 have their own labels. Every other value, such as -1 or 5, falls to
            // the failed label.
            switch (state) {
                case 0:
                    return R.string.state_queued;
                case 1:
                    return R.string.state_converting;
                case 2:
                    return R.string.state_converted;
                default:
                    return R.string.state_failed;
            }
        }
    }
}
