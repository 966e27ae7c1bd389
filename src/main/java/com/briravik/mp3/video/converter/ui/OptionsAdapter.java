/*
 * Binds a fixed array of OptionsData to card views. Each tap is handed back to the caller's
 * listener with the card's index and its data; the adapter holds no selection state.
 */
package com.briravik.mp3.video.converter.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briravik.mp3.video.converter.R;

/**
 * Shows the options as cards and reports a tapped card with its position in the data set.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, OptionsData item);
    }

    /**
     * Kept as the array passed in, so the item count and the positions follow its length and
     * order.
     */
    private final OptionsData[] mDataset;
    /**
     * Called on every card tap without a null check, so it must be non-null.
     */
    private final OnItemClickListener mListener;

    public OptionsAdapter(OptionsData[] dataset, OnItemClickListener listener) {
        mDataset = dataset;
        mListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView description;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself. The parent is
        // passed only so the layout params are taken from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OptionsData item = mDataset[position];
        // The icon is a drawable resource id, while the title and description are plain strings.
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        // The data set never changes, so the bound position stays the card's position.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(position, item));
    }

    @Override
    public int getItemCount() {
        // The count is the array's length, so there are as many cards as options.
        return mDataset.length;
    }
}
